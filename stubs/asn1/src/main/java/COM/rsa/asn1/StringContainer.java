// Stand-in for the outside ASN.1 library COM.rsa.asn1 (no registry serves it): only the members that
// COM.rsa.cert calls, written from those callers.
package COM.rsa.asn1;

/**
 * The character string types: one octet per character, or two for UniversalString. lb and ub bound
 * the number of characters (-1: no bound), for a value given here and for one decoded.
 */
abstract class StringContainer extends ASN1Container {
    private final int lb, ub;

    StringContainer(int special, boolean dataPresent, int unused, String value, int lb, int ub)
            throws ASN_Exception {
        super(special, dataPresent, unused);
        this.lb = lb;
        this.ub = ub;
        if (value != null) {
            checkBounds(value.length());
            int w = width();
            data = new byte[value.length() * w];
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (w == 2) data[2 * i] = (byte) (c >> 8);
                data[w * i + w - 1] = (byte) c;
            }
            dataLen = data.length;
        }
    }

    int width() {
        return 1;
    }

    private void checkBounds(int chars) throws ASN_Exception {
        if ((lb >= 0 && chars < lb) || (ub >= 0 && chars > ub))
            throw new ASN_Exception("String length out of bounds.");
    }

    void decoded(byte[] buf, int start, int contentStart, int end) throws ASN_Exception {
        checkBounds((end - contentStart) / width());
        super.decoded(buf, start, contentStart, end);
    }
}
