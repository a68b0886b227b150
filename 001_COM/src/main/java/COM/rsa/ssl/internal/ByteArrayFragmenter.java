/*
 * Splits one byte array into consecutive copies of at most fragmentLength bytes; callers alternate
 * hasMoreFragments and nextFragment until the first returns false.
 */
package COM.rsa.ssl.internal;

public class ByteArrayFragmenter {
    private byte[] data;
    private int fragmentLength;
    private int dataIndex;
    private int dataLength;

    public ByteArrayFragmenter(byte[] data, int fragmentLength) {
        this.data = data;
        this.fragmentLength = fragmentLength;
        dataLength = data.length;
        dataIndex = 0;
    }

    boolean hasMoreFragments() {
        if (dataIndex == -1) {
            return false;
        }
        return true;
    }

    byte[] nextFragment() {
        int read = Math.min(dataLength - dataIndex, fragmentLength);
        byte[] outdata = new byte[read];
        System.arraycopy(data, dataIndex, outdata, 0, read);
        dataIndex += read;
        // A dataIndex of -1 marks the end; an empty input array still yields one empty fragment,
        // since 0 >= 0 here.
        if (dataIndex >= dataLength) {
            dataIndex = -1;
        }
        return outdata;
    }
}
