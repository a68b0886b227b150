/*
 * Presents the byte arrays returned by the protocol's receiveData as one InputStream: read,
 * read(byte[]), read(byte[], int, int) and skip each first refill the current array when it is
 * drained, then delegate to it.
 */
package COM.rsa.ssl.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArraysInputStream extends InputStream {
    protected SSLProtocol protocol;
    protected ByteArrayInputStream in;

    public ByteArraysInputStream(SSLProtocol protocol) {
        this.protocol = protocol;
        in = new ByteArrayInputStream(new byte[0]);
    }
  
    public synchronized int read() throws IOException {
        receiveData();
        return in.read();
    }

    public synchronized int read(byte[] b) throws IOException {
        receiveData();
        return in.read(b);
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        receiveData();
        return in.read(b, off, len);
    }

    public synchronized long skip(long n) throws IOException {
        receiveData();
        return in.skip(n);
    }

    /**
     * Fetches nothing, so it reports only the bytes left in the current array.
     */
    public synchronized int available() throws IOException {
        return in.available();
    }

    protected void receiveData() throws IOException {
        if (in.available() == 0) {
            byte data[] = protocol.receiveData();
            // On null the drained stream stays in place, so the read that follows returns -1.
            if (data != null) {
                in = new ByteArrayInputStream(data);
            }
        }
    }
}
