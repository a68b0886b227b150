// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** OBJECT IDENTIFIER; data holds the content octets. The bounds are not used for OIDs. */
public class OIDContainer extends ASN1Container {
    public OIDContainer(int special, boolean dataPresent, int unused, byte[] value, int lb, int ub) {
        this(special, dataPresent, unused, value, 0, value == null ? 0 : value.length, lb, ub);
    }

    public OIDContainer(int special, boolean dataPresent, int unused, byte[] value, int offset, int len,
                        int lb, int ub) {
        super(special, dataPresent, unused);
        data = value;
        dataOffset = offset;
        dataLen = len;
    }

    int universalTag() {
        return 0x06;
    }
}
