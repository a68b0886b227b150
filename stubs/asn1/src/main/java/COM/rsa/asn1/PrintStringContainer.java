// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** PrintableString. */
public class PrintStringContainer extends StringContainer {
    public PrintStringContainer(int special, boolean dataPresent, int unused, String value, int lb, int ub)
            throws ASN_Exception {
        super(special, dataPresent, unused, value, lb, ub);
    }

    int universalTag() {
        return 0x13;
    }
}
