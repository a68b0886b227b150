// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

import java.util.Vector;

/**
 * SEQUENCE OF / SET OF. ofTag and elemTag are tag codes (tag << 8; 0x3000 SEQUENCE, 0x3100 SET,
 * 0xFF00 any element). Decoding keeps each element whole (an EncodedContainer, tag included);
 * encoding writes the header and then the containers added, in the order added.
 */
public class OfContainer extends ASN1Container {
    private final int ofTag, elemTag;
    private final Vector elements = new Vector();

    public OfContainer(int special, boolean dataPresent, int unused, int ofTag, int unused2, int elemTag,
                       int unused3) {
        super(special, dataPresent, unused);
        this.ofTag = ofTag;
        this.elemTag = elemTag;
    }

    int universalTag() {
        return (ofTag >> 8) & 0xFF;
    }

    public void addContainer(ASN1Container c) throws ASN_Exception {
        if (c == null) throw new ASN_Exception("No element to add.");
        elements.addElement(c);
    }

    public int getContainerCount() {
        return elements.size();
    }

    public ASN1Container containerAt(int index) {
        return (ASN1Container) elements.elementAt(index);
    }

    void decoded(byte[] buf, int start, int contentStart, int end) throws ASN_Exception {
        super.decoded(buf, start, contentStart, end);
        elements.removeAllElements();
        for (int p = contentStart; p < end; ) {
            EncodedContainer e = new EncodedContainer(elemTag, true, 0, null, 0, 0);
            p = ASN1.decodeElement(buf, p, end, e);
            elements.addElement(e);
        }
    }

    int contentLength() {
        int len = 0;
        for (int i = 0; i < elements.size(); i++) len += containerAt(i).encodingLength();
        return len;
    }

    int encode(byte[] buf, int offset) throws ASN_Exception {
        int p = offset + ASN1Lengths.writeHeader(buf, offset, tag(), contentLength());
        for (int i = 0; i < elements.size(); i++) p += containerAt(i).encode(buf, p);
        return p - offset;
    }
}
