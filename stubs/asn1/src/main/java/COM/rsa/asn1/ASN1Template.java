// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** DER-encodes a template laid out as for ASN1.berDecode. */
public class ASN1Template {
    private final ASN1Container[] template;
    private int length = -1;

    public ASN1Template(ASN1Container[] template) {
        this.template = template;
    }

    /** Works out the encoding length. */
    public void derEncodeInit() {
        length = groupLength(new int[] {0});
    }

    public int getEncodingLength() {
        if (length < 0) derEncodeInit();
        return length;
    }

    /** Writes the encoding at offset; returns the number of octets written. */
    public int derEncode(byte[] buf, int offset) throws ASN_Exception {
        try {
            return encodeGroup(buf, offset, new int[] {0}) - offset;
        } catch (IndexOutOfBoundsException e) {
            throw new ASN_Exception("Buffer too small.");
        }
    }

    private int groupLength(int[] at) {
        int len = 0;
        while (at[0] < template.length) {
            ASN1Container c = template[at[0]++];
            if (c instanceof EndContainer) break;
            if (c instanceof SequenceContainer) {
                int content = groupLength(at);
                len += 1 + ASN1Lengths.lengthLen(content) + content;
            } else if (!(c instanceof ChoiceContainer) && c.dataPresent) {
                len += c.encodingLength();
            }
        }
        return len;
    }

    private int encodeGroup(byte[] buf, int p, int[] at) throws ASN_Exception {
        while (at[0] < template.length) {
            ASN1Container c = template[at[0]++];
            if (c instanceof EndContainer) break;
            if (c instanceof SequenceContainer) {
                int start = at[0];
                int content = groupLength(at);
                at[0] = start;
                p += ASN1Lengths.writeHeader(buf, p, c.tag(), content);
                p = encodeGroup(buf, p, at);
            } else if (!(c instanceof ChoiceContainer) && c.dataPresent) {
                p += c.encode(buf, p);
            }
        }
        return p;
    }
}
