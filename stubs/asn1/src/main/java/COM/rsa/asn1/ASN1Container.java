// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/**
 * One element of a template. After decoding, data/dataOffset/dataLen locate the element's content
 * (for EncodedContainer and the elements of an OfContainer: the whole element, tag included), and
 * dataPresent tells whether it was found. The special argument 0x200000|n asks for the implicit
 * context tag [n] in place of the universal one; other bits are not used here.
 */
public abstract class ASN1Container {
    public byte[] data;
    public int dataOffset;
    public int dataLen;
    public boolean dataPresent;

    int special;

    ASN1Container(int special, boolean dataPresent, int unused) {
        this.special = special;
        this.dataPresent = dataPresent;
    }

    /** The universal tag octet (tag code >> 8), or -1 when any tag will do. */
    abstract int universalTag();

    /** The tag octet this element is encoded with. */
    int tag() {
        int u = universalTag();
        if ((special & 0x200000) == 0 || u < 0) return u;
        return 0x80 | (u & 0x20) | (special & 0x1F);
    }

    boolean matches(int tag) {
        int t = tag();
        return t < 0 || t == tag;
    }

    /** Takes the decoded element: tag at start, content from contentStart to end. */
    void decoded(byte[] buf, int start, int contentStart, int end) throws ASN_Exception {
        data = buf;
        dataOffset = contentStart;
        dataLen = end - contentStart;
        dataPresent = true;
    }

    /** Length of the content octets to encode. */
    int contentLength() {
        return dataLen;
    }

    /** Length of the whole encoding. */
    int encodingLength() {
        int len = contentLength();
        return 1 + ASN1Lengths.lengthLen(len) + len;
    }

    /** Writes the whole encoding; returns the number of octets written. */
    int encode(byte[] buf, int offset) throws ASN_Exception {
        int n = ASN1Lengths.writeHeader(buf, offset, tag(), contentLength());
        if (data != null) System.arraycopy(data, dataOffset, buf, offset + n, dataLen);
        return n + dataLen;
    }
}
