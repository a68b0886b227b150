/*
 * Passes reads through unchanged, but close shuts down the whole protocol rather than only the
 * wrapped stream.
 */
package COM.rsa.ssl.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SSLInputStream extends FilterInputStream {
    protected SSLProtocol sslProtocol;

    public SSLInputStream(InputStream in, SSLProtocol sslProtocol) {
        super(in);
        this.sslProtocol = sslProtocol;
    }

    public void close() throws IOException {
        sslProtocol.close();
    }
}
