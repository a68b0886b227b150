// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/**
 * Decodes BER (definite lengths) into a template: an array of containers in which a
 * SequenceContainer or ChoiceContainer opens a group that an EndContainer closes.
 */
public final class ASN1 {
    private ASN1() {
    }

    /** Decodes from offset into the containers; returns the number of octets read. */
    public static int berDecode(byte[] buf, int offset, ASN1Container[] template) throws ASN_Exception {
        int[] at = {0};
        return decodeGroup(buf, offset, buf == null ? 0 : buf.length, template, at, false) - offset;
    }

    /** Decodes containers from template[at[0]] up to the closing EndContainer (nested) or the end. */
    private static int decodeGroup(byte[] buf, int p, int limit, ASN1Container[] t, int[] at, boolean nested)
            throws ASN_Exception {
        while (at[0] < t.length) {
            ASN1Container c = t[at[0]++];
            if (c instanceof EndContainer) {
                if (nested) return p;
                throw new ASN_Exception("Unexpected end of template.");
            }
            if (c instanceof ChoiceContainer) {
                int tag = p < limit ? buf[p] & 0xFF : -1;
                int after = -1;
                while (at[0] < t.length && !(t[at[0]] instanceof EndContainer)) {
                    ASN1Container alt = t[at[0]++];
                    alt.dataPresent = false;
                    if (after < 0 && tag >= 0 && alt.matches(tag)) after = decodeElement(buf, p, limit, alt);
                }
                at[0]++;
                if (after < 0) throw new ASN_Exception("No alternative of the choice matches.");
                p = after;
            } else if (c instanceof SequenceContainer) {
                int end = decodeElement(buf, p, limit, c);
                if (decodeGroup(buf, c.dataOffset, end, t, at, true) != end)
                    throw new ASN_Exception("Sequence has more elements than the template.");
                p = end;
            } else {
                p = decodeElement(buf, p, limit, c);
            }
        }
        if (nested) throw new ASN_Exception("Template lacks an end.");
        return p;
    }

    /** Reads one element at p into c; returns the offset after it. */
    static int decodeElement(byte[] buf, int p, int limit, ASN1Container c) throws ASN_Exception {
        if (p >= limit) throw new ASN_Exception("BER ends early.");
        if (!c.matches(buf[p] & 0xFF)) throw new ASN_Exception("Unexpected tag.");
        int contentStart = p + 1 + ASN1Lengths.determineLengthLen(buf, p + 1);
        int end = contentStart + ASN1Lengths.determineLength(buf, p + 1);
        if (end > limit || end < contentStart) throw new ASN_Exception("BER ends early.");
        c.decoded(buf, p, contentStart, end);
        return end;
    }
}
