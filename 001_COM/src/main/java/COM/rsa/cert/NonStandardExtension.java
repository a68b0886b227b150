package COM.rsa.cert;

import COM.rsa.asn1.ASN1Lengths;
import COM.rsa.asn1.ASN_Exception;

import java.io.Serializable;

/**
 * <p>NonStandardExtension is a subclass of X509V3Extension
 * that supports non-standard extension objects.
 * NonStandardExtension allows access to the OID, criticality,
 * and value DER of the extension.</p>
 *
 */

public class NonStandardExtension
        extends X509V3Extension
        implements Cloneable, Serializable {

    private byte[] valueDER;

    /*
     * Construct the parameter values for extension processing.
     */
    public NonStandardExtension() {
        super();
        // A new extension starts non-critical, and its criticality may be changed.
        criticality = false;
        changeCriticality = true;
    }

    /**
     * This constructor constructs a non-standard extension with the non-standard
     * OID, criticality and extension value provided by the specification caller.
     *
     * @param oid         OID for the extension.
     * @param critFlag    The criticality of the extension.
     * @param valueDERVal DER-encoded value of the extension.
     */
    public NonStandardExtension(
            byte[] oid,
            boolean critFlag,
            byte[] valueDERVal) {
        super();
        // Both arrays are cloned, so later changes by the caller do not reach this extension. A
        // null oid or value throws NullPointerException.
        theOID = oid.clone();
        theOIDLen = oid.length;
        valueDER = valueDERVal.clone();
        criticality = critFlag;
        changeCriticality = true;
    }

    /**
     * Decoding of the extension value depends upon the
     * registered ASN for that extension.
     *
     * @param buf    byte array that contains
     *               the BER of the extension DER.
     * @param offset an integer offset into buf that indicates
     *               where to find the X509V3Extension extension DER.
     */
    protected void decodeValue(byte[] buf, int offset)
            throws CertificateException {
        try {
            // Copies the whole element starting at offset: one tag byte, the length octets and the
            // content. With a length-of-length of 1 and a length of 3, five bytes are copied.
            int lenLen = ASN1Lengths.determineLengthLen(buf, offset + 1);
            int valueLen = ASN1Lengths.determineLength(buf, offset + 1);
            valueDER = new byte[1 + lenLen + valueLen];
            System.arraycopy(buf, offset, valueDER, 0, valueDER.length);
        } catch (ASN_Exception e) {
            // an unreadable length is reported to the caller
            throw new CertificateException(
                    "Cannot decode extension value: " + e.getMessage());
        }
    }

    /*
     * Sets the extension OID to the provided value.
     *
     * @param buf    byte array containing OID.
     *
     * @param offset integer offset into the byte array indicating
     *               where the OID begins.
     *
     * @param len    length of the OID.
     */
    protected void setOID(byte[] buf, int offset, int len) {
        theOID = new byte[len];
        theOIDLen = len;
        System.arraycopy(buf, offset, theOID, 0, len);
    }

    public int getDERLen(int special) {
        // This reads valueDER.length directly, so a value must be set, unlike in derEncodeValue.
        return derEncodeExtensionLen(special, valueDER.length);
    }

    public int getDEREncoding(byte[] buf, int offset, int special) {

        return derEncodeExtension(buf, offset, special);

    }

    /* Returns the packed value sequence in a byte array.
     */
    protected int derEncodeValue(byte[] buf, int offset) {
        // With no value set, nothing is written and the length reported is 0.
        if (valueDER == null) return 0;
        System.arraycopy(valueDER, 0, buf, offset, valueDER.length);
        return valueDER.length;
    }


    public Object clone() throws CloneNotSupportedException {

        // The copy starts from the default constructor. The superclass's copyValues then fills in
        // the state that the superclass holds.
        NonStandardExtension nseClone = new NonStandardExtension();

        if (valueDER != null)
            nseClone.valueDER = valueDER.clone();

        super.copyValues(nseClone);

        return (Object) nseClone;

    }


    /**
     * Resets the parameters for the X509V3Extension in order to
     * minimize storage.
     */
    protected void reset() {
        super.reset();
        // Drops the value after the superclass has reset its own state.
        valueDER = null;
    }
}
