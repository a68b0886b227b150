package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.JHMAC;
import COM.rsa.ssl.impl.SSLException;

public class HMACOutputStream extends SSLDataOutputStream {
    protected JHMAC HMAC;

    /**
     * Construct a HMACOutputStream that feeds the given HMAC.
     */
    public HMACOutputStream(JHMAC HMAC) {
        super(null);
        this.HMAC = HMAC;
    }
  
    public final void write(int b) throws SSLException {
        HMAC.update((byte)b);
    }

    public final void write(byte data[]) throws SSLException {
        HMAC.update(data);
    }

    public final void write(byte data[], int offset, int length)
        throws SSLException
    {
        HMAC.update(data, offset, length);
    }

    /**
     * Computes the HMAC of the data written.
     * @return  the resulting HMAC bytes.
     */
    public final byte[] HMAC() throws SSLException {
        return HMAC.HMAC();
    }

    public final void flush() {}

    public final void close() {}

    public final void setHMAC(JHMAC HMAC) {
        this.HMAC = HMAC;
    }

    public final JHMAC getHMAC() {
        return HMAC;
    }
}
