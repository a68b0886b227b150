// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/**
 * Opens a CHOICE: the containers after it, up to an EndContainer, are the alternatives. Decoding
 * fills the first alternative whose tag matches and clears dataPresent on the others; encoding
 * writes the alternatives whose dataPresent is set.
 */
public class ChoiceContainer extends ASN1Container {
    public ChoiceContainer(int special, int unused) {
        super(special, true, unused);
    }

    int universalTag() {
        return -1;
    }
}
