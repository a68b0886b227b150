package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.JHMAC;

public final class NullHMAC implements JHMAC {

    public void reset() { }
    public void update(byte b) { }
    public void update(byte data[]) { }
    public void update(byte data[], int offset, int length) { }

    /**
     * Computes the HMAC. 
     * @return  the array of bytes for the resulting HMAC.
     */
    public byte[] HMAC() {
        return new byte[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
