// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** OCTET STRING; data holds the content octets. */
public class OctetStringContainer extends ASN1Container {
    public OctetStringContainer(int special, boolean dataPresent, int unused, byte[] value, int offset, int len) {
        super(special, dataPresent, unused);
        data = value;
        dataOffset = offset;
        dataLen = len;
    }

    int universalTag() {
        return 0x04;
    }
}
