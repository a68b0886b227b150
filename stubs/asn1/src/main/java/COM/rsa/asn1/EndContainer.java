// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** Closes the SequenceContainer or ChoiceContainer opened before it. */
public class EndContainer extends ASN1Container {
    public EndContainer() {
        super(0, true, 0);
    }

    int universalTag() {
        return -1;
    }
}
