/*
 * Serves reads from a fixed-size byte buffer refilled from the wrapped stream, so many small
 * record reads become fewer large reads; requests longer than the buffer go straight to the
 * wrapped stream.
 */
package COM.rsa.ssl.internal;

import java.io.IOException;
import java.io.InputStream;

public class BufferedSSLDataInputStream extends SSLDataInputStream {
    byte buffer[];
    int max;
    int index;
    int current;

    public BufferedSSLDataInputStream(InputStream in, int size) {
        super(in);
        buffer = new byte[size];
        max = size;
        index = 0;
        current = 0;
    }

    public int read(byte b[], int off, int len) throws IOException {
        // A negative current means the last refill reached end of stream, so this and every later
        // read return -1.
        if (current < 0) {
            return -1;
        }
        else if (index < current) {
            int copy = Math.min(len, current - index);

            System.arraycopy(buffer, index, b, off, copy);

            index += copy;

            return copy;
        }
        else if (len <= max) {
            index = 0;
            current = in.read(buffer, 0, max);

            return read(b, off, len);
        }
        else {
            return in.read(b, off, len);
        }
    }
}
