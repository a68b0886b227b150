/*
 * Copies each write, flush and close to every stream in the array, in array order. It passes null
 * to the superclass, so the inherited stream has no target of its own and all output goes through
 * the methods overridden here.
 */
package COM.rsa.ssl.internal;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends SSLDataOutputStream {

    protected OutputStream[] outputStreams;
    protected int n;

    public TeeOutputStream(OutputStream[] out) {
        super(null);
        outputStreams = out;
        // The count is taken once at construction. The array reference is kept as given, not
        // copied.
        n = out.length;
    }

    public void write(int b) throws IOException {
        for ( int i = 0; i < n; ++i ) {
            outputStreams[i].write(b);
        }
    }

    public void write(byte b[]) throws IOException {
        for ( int i = 0; i < n; ++i ) {
            outputStreams[i].write(b);
        }
    }

    public void write(byte b[], int off, int len) throws IOException {
        for ( int i = 0; i < n; ++i ) {
            outputStreams[i].write(b, off, len);
        }
    }

    public void flush() throws IOException {
        for ( int i = 0; i < n; ++i ) {
            outputStreams[i].flush();
        }
    }

    /**
     * If one stream's close throws, the streams after it in the array are not closed.
     */
    public void close() throws IOException {
        for ( int i = 0; i < n; ++i ) {
            outputStreams[i].close();
        }
    }
}
