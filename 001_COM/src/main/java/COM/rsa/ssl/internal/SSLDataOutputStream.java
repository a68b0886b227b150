/*
 * Writes SSL/TLS wire values to the wrapped stream, most significant byte first: fixed-width
 * unsigned integers, raw byte runs, and variable-length vectors whose length prefix has a width
 * set by the vector's largest allowed size. Structs encode themselves through writeTo(this), so
 * nested structs share this stream and its helpers.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SSLDataOutputStream extends FilterOutputStream {

    /**
     * Largest values that fit in one, two and three bytes; writeNumber compares a maximum against
     * them to choose the prefix width.
     */
    private final int MAX_1_BYTES = 255;
    private final int MAX_2_BYTES = 65535;
    private final int MAX_3_BYTES = 16777215;

    public SSLDataOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Hands the whole range to the wrapped stream in one call, where FilterOutputStream would
     * write it one byte at a time.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public final void writeOpaque(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * The prefix holds the byte count, not an element count: with max 65535 and 5 bytes, the
     * output is 00 05 followed by the 5 bytes.
     */
    public final void writeVariable(byte[] b, int max) throws IOException {
        writeNumber(b.length, max);
        writeOpaque(b);
    }

    /**
     * The prefix is the combined encoded length of every struct, which must match what their
     * writeTo calls then emit.
     */
    public final void writeVariable(SSLStruct[] s, int max) throws IOException {
        writeNumber(SSLStruct.getEncodedLength(s), max);
        for ( int i = 0; i < s.length; ++i ) writeStruct(s[i]);
    }

    public final void writeUint8(int v) throws IOException {
        write(v & 0xff);
    }

    public final void writeUint8(byte[] b) throws IOException {
        writeOpaque(b);
    }

    /**
     * Only the low 16 bits reach the stream; 0x1234 goes out as 12 34.
     */
    public final void writeUint16(int v) throws IOException {
        write(new byte[] {(byte)(v>>8), (byte)v}, 0, 2);
    }

    public final void writeUint24(int v) throws IOException {
        write(new byte[] {(byte)(v>>16), (byte)(v>>8), (byte)v}, 0, 3);
    }

    public final void writeUint32(int v) throws IOException {
        write(new byte[] {(byte)(v>>24), (byte)(v>>16), (byte)(v>>8), (byte)v}, 0, 4);
    }

    /**
     * The high word goes first, and the unsigned shift keeps sign bits out of it.
     */
    public final void writeUint64(long v) throws IOException {
        writeUint32((int)(v>>>32));
        writeUint32((int)v);
    }

    /**
     * The width follows max, not v, so v must fit that width: max 16777215 gives 3 bytes, max
     * 16777216 gives 4.
     */
    public final void writeNumber(int v, int max) throws IOException {
        if (max > MAX_3_BYTES) writeUint32(v);
        else if (max > MAX_2_BYTES) writeUint24(v);
        else if (max > MAX_1_BYTES) writeUint16(v);
        else writeUint8(v);
    }

    public final void writeStruct(SSLStruct s) throws IOException {
        s.writeTo(this);
    }
}
