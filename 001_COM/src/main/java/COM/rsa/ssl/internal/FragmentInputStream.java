package COM.rsa.ssl.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class FragmentInputStream extends SSLDataInputStream {
    /**
     * the available count recorded at the last mark.
     */
    int remaining;

    /**
     * Create a FragmentInputStream from a byte array.
     * @param buf a byte array.
     */
    public FragmentInputStream(byte buf[]) {
        super(new ByteArrayInputStream(buf));
    }

    public void mark(int readLimit) {
        in.mark(readLimit);
        try {
            remaining = in.available();
        }
        catch (IOException e) {}
    }
 
    public void reset() throws IOException {
        in.reset();

        // skip forward to the position recorded at mark
        int available = in.available();
        if (available > remaining) {
            in.skip(available - remaining);
        }
    }
}
