/*
 * Turns each stream write into a sendData call on the protocol, so every non-empty write is sent
 * as its own array. Closing this stream closes the protocol.
 */
package COM.rsa.ssl.internal;

import java.io.IOException;
import java.io.OutputStream;

class SSLOutputStream extends OutputStream {
    protected SSLProtocol sslProtocol;

    public SSLOutputStream(SSLProtocol sslProtocol) {
        this.sslProtocol = sslProtocol;
    }
    
    public void close() throws IOException {
        sslProtocol.close();
    }

    /**
     * Wraps the single byte in a one-byte array.
     */
    public void write(int b) throws IOException {
        byte[] bData = new byte[1];
        bData[0] = (byte)b;
        write(bData);
    }
   
    public void write(byte b[]) throws IOException {
        // Short circuit zero length writes.
    
        if (b.length > 0) sslProtocol.sendData(b);
    }
    
    /**
     * A slice covering the whole array is passed on without copying. Any other slice is copied
     * into a new len-byte array, because sendData takes whole arrays.
     */
    public void write(byte b[], int off, int len) throws IOException {
        if (off == 0 && len == b.length) {
            write(b);
        } else {
            byte[] bData = new byte[len];
            System.arraycopy(b, off, bData, 0, len);
            write(bData);
        }
    }
}
