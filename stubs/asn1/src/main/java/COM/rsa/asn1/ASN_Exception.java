// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/** Thrown when a BER encoding cannot be read or a value cannot be encoded. */
public class ASN_Exception extends Exception {
    public ASN_Exception(String s) {
        super(s);
    }
}
