// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/**
 * A whole element kept as its encoding, tag and length included. tagCode is tag << 8 (0xFF00: any
 * tag). When encoding with no data, dataLen still counts in the length but nothing is written: the
 * caller writes those octets itself.
 */
public class EncodedContainer extends ASN1Container {
    private final int tagCode;

    public EncodedContainer(int tagCode, boolean dataPresent, int unused, byte[] data, int offset, int len) {
        super(0, dataPresent, unused);
        this.tagCode = tagCode;
        this.data = data;
        this.dataOffset = offset;
        this.dataLen = len;
    }

    int universalTag() {
        return tagCode == 0xFF00 ? -1 : (tagCode >> 8) & 0xFF;
    }

    void decoded(byte[] buf, int start, int contentStart, int end) {
        data = buf;
        dataOffset = start;
        dataLen = end - start;
        dataPresent = true;
    }

    int encodingLength() {
        return dataLen;
    }

    int encode(byte[] buf, int offset) {
        if (data == null) return 0;
        System.arraycopy(data, dataOffset, buf, offset, dataLen);
        return dataLen;
    }
}
