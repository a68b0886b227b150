package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.SSLException;

public class HashOutputStream extends SSLDataOutputStream {
    protected JHash hash;

    /**
     * Construct a HashOutputStream that feeds the given hash.
     */
    public HashOutputStream(JHash hash) {
        super(null);
        this.hash = hash;
    }
  
    public final void write(int b) throws SSLException {
        hash.update((byte)b);
    }

    public final void write(byte data[]) throws SSLException {
        hash.update(data);
    }

    public final void write(byte data[], int offset, int length)
        throws SSLException
    {
        hash.update(data, offset, length);
    }

    /**
     * Computes the hash of the data written.
     * @return  the resulting hash value.
     */
    public final byte[] hash() throws SSLException {
        return hash.hash();
    }

    public final void flush() {}

    public final void close() {}

    public final void setHash(JHash hash) {
        this.hash = hash;
    }

    public final JHash getHash() {
        return hash;
    }
}
