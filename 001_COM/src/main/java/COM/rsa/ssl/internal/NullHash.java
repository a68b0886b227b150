package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.JHash;

public final class NullHash implements JHash {

    public void reset() { }
    public void update(byte b) { }
    public void update(byte data[]) { }
    public void update(byte data[], int offset, int length) { }

    /**
     * Completes the hash. 
     * @return  the array of bytes for the resulting hash value.
     */
    public byte[] hash() {
        return new byte[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
