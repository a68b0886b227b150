// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** Definite-length octets of BER: the offset given is that of the first length octet. */
public final class ASN1Lengths {
    private ASN1Lengths() {
    }

    /** Number of length octets: 1 in short form, 1 + n in long form. */
    public static int determineLengthLen(byte[] buf, int offset) throws ASN_Exception {
        int b = octet(buf, offset);
        if (b < 0x80) return 1;
        if (b == 0x80 || b > 0x84) throw new ASN_Exception("Unsupported length form.");
        return 1 + (b & 0x7F);
    }

    /** The length the octets encode. */
    public static int determineLength(byte[] buf, int offset) throws ASN_Exception {
        int b = octet(buf, offset);
        if (b < 0x80) return b;
        int n = determineLengthLen(buf, offset) - 1;
        long len = 0;
        for (int i = 1; i <= n; i++) len = (len << 8) | octet(buf, offset + i);
        if (len > Integer.MAX_VALUE) throw new ASN_Exception("Length too large.");
        return (int) len;
    }

    /** Number of octets DER needs for the length len. */
    static int lengthLen(int len) {
        if (len < 0x80) return 1;
        int n = 1;
        while ((len >>>= 8) != 0) n++;
        return 1 + n;
    }

    /** Writes tag and DER length at offset; returns the number of octets written. */
    static int writeHeader(byte[] buf, int offset, int tag, int len) {
        buf[offset] = (byte) tag;
        int n = lengthLen(len);
        if (n == 1) {
            buf[offset + 1] = (byte) len;
        } else {
            buf[offset + 1] = (byte) (0x80 | (n - 1));
            for (int i = n - 1; i >= 1; i--, len >>>= 8) buf[offset + 1 + i] = (byte) len;
        }
        return 1 + n;
    }

    private static int octet(byte[] buf, int offset) throws ASN_Exception {
        if (buf == null || offset < 0 || offset >= buf.length) throw new ASN_Exception("BER ends early.");
        return buf[offset] & 0xFF;
    }
}
