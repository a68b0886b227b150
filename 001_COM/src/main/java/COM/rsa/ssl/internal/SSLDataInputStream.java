/*
 * Reads the record-layer wire formats: big-endian unsigned integers of 1, 2, 3, 4 and 8 bytes,
 * fixed-length opaque data, and length-prefixed byte vectors. Every read blocks until the full
 * byte count has arrived. For vectors and numbers, the width of the length field is chosen from
 * the caller's declared maximum.
 */
package COM.rsa.ssl.internal;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SSLDataInputStream extends FilterInputStream {

    private final int MAX_1_BYTES = 255;
    private final int MAX_2_BYTES = 65535;
    private final int MAX_3_BYTES = 16777215;

    public SSLDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until all n bytes are in. If
     * the stream ends first it throws EOFException, so callers never get a short array. With n of
     * 0 it returns an empty array without reading.
     */
    protected final byte[] readFully(int n) throws IOException {
        byte[] b = new byte[n];

        for ( int i = 0; i < n; ) {
            int count = read(b, i, n-i);
            if ( count < 0 ) throw new EOFException();
            i += count;
        }

        return b;
    }

    public final byte[] readOpaque(int n) throws IOException {
        return readFully(n);
    }

    /**
     * The prefix width comes from max. For example, max 300 is above 255, so a 2-byte length is
     * read. Max 255 uses a single byte. The length that is read is not compared with max here.
     */
    public final byte[] readVariable(int max) throws IOException {
        int nBytes = 0;
        if (max > MAX_3_BYTES) nBytes = readUint32();
        else if (max > MAX_2_BYTES) nBytes = readUint24();
        else if (max > MAX_1_BYTES) nBytes = readUint16();
        else nBytes = readUint8();
        return readFully(nBytes);
    }

    public final int readUint8() throws IOException {
        byte[] b = readFully(1);
        return b[0] & 0xff;
    }

    public final byte[] readUint8(int n) throws IOException {
        return readFully(n);
    }

    /**
     * Big-endian order: the bytes 0x01 0x02 give 258.
     */
    public final int readUint16() throws IOException {
        byte[] b = readFully(2);
        return ((b[0]&0xff)<<8) | (b[1]&0xff);
    }

    public final int readUint24() throws IOException {
        byte[] b = readFully(3);
        return (( b[0]&0xff)<<16) | ((b[1]&0xff)<<8) | (b[2]&0xff);
    }

    public final int readUint32() throws IOException {
        byte[] b = readFully(4);
        return ((b[0]&0xff)<<24) | ((b[1]&0xff)<<16) | ((b[2]&0xff)<<8) | (b[3]&0xff);
    }

    /**
     * Shifts of 32 bits or more need the long mask 0xffL. The lower three bytes fit in an int and
     * are widened when they are OR'd into the long.
     */
    public final long readUint64() throws IOException {
        byte[] b = readFully(8);
        return ((b[0]&0xffL)<<56) | 
               ((b[1]&0xffL)<<48) | 
               ((b[2]&0xffL)<<40) | 
               ((b[3]&0xffL)<<32) | 
               ((b[4]&0xffL)<<24) | 
               ((b[5]&0xff) <<16) | 
               ((b[6]&0xff) <<8) | 
                (b[7]&0xff);
    }
    
    /**
     * Uses the same width rule as readVariable but returns the number itself, not the bytes that
     * follow it.
     */
    public final int readNumber(int max) throws IOException {
        if (max > MAX_3_BYTES) return readUint32();
        else if (max > MAX_2_BYTES) return readUint24();
        else if (max > MAX_1_BYTES) return readUint16();
        else return readUint8();
    }
 }
