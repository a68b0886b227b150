/*
 * Counts bytes written without storing them; writing a 10-byte array and then one byte makes
 * getCount return 11 and reset the count to 0.
 */
package COM.rsa.ssl.internal;

public class CountOutputStream extends SSLDataOutputStream {
    protected int count;

    public CountOutputStream() {
        super(null);
    }

    public final void write(int b) {
        ++count;
    }

    public final void write(byte data[]) {
        count += data.length;
    }

    public final void write(byte data[], int offset, int length) {
        count += length;
    }

    public final void flush() {}

    public final void close() {}

    public final int getCount() {
        int tmp = count;
        count = 0;
        return tmp;
    }
}
