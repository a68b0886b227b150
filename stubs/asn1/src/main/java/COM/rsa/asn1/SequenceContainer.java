// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** Opens a SEQUENCE: the containers after it, up to an EndContainer, are its elements. */
public class SequenceContainer extends ASN1Container {
    public SequenceContainer(int special, boolean dataPresent, int unused) {
        super(special, dataPresent, unused);
    }

    int universalTag() {
        return 0x30;
    }
}
