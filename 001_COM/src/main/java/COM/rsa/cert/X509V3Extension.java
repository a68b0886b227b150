package COM.rsa.cert;

import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.ASN1Template;
import COM.rsa.asn1.ASN_Exception;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.OctetStringContainer;
import COM.rsa.asn1.SequenceContainer;

import java.io.Serializable;

/**
 * <p>X509V3Extension is the base of the certificate extensions:
 * <pre>
 * Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING }
 * </pre>
 * A subclass decodes and encodes the DER held in extnValue.</p>
 *
 */

public abstract class X509V3Extension implements Cloneable, Serializable {

    /**
     * Extension type of the key usage extension, for
     * <code>X509V3Extensions.getExtensionByType</code>.
     */
    public static final int KEY_USAGE = 2;

    /**
     * The extension type; -1 for extensions without a type of their own.
     */
    protected int extensionType = -1;

    protected boolean criticality;

    /**
     * Whether the criticality may be changed.
     */
    protected boolean changeCriticality;

    /**
     * The content octets of the extension's OID.
     */
    protected byte[] theOID;
    protected int theOIDLen;

    protected X509V3Extension() {
    }

    public int getExtensionType() {
        return extensionType;
    }

    /**
     * Decodes the value DER that starts at offset.
     */
    protected abstract void decodeValue(byte[] buf, int offset)
            throws CertificateException;

    /**
     * Sets the extension OID to len content octets of buf from offset.
     */
    protected abstract void setOID(byte[] buf, int offset, int len);

    /**
     * Writes the value DER at offset and returns its length.
     */
    protected abstract int derEncodeValue(byte[] buf, int offset);

    /**
     * The length of the whole extension DER for a value DER of valueLen bytes.
     */
    protected int derEncodeExtensionLen(int special, int valueLen) {
        return extensionTemplate(special, null, 0, valueLen).getEncodingLength();
    }

    /**
     * Writes the whole extension DER at offset and returns its length, or 0
     * when it cannot be encoded.
     */
    protected int derEncodeExtension(byte[] buf, int offset, int special) {
        // The value is written first to a scratch buffer, since its length comes before it.
        byte[] value = new byte[buf.length - offset];
        int valueLen = derEncodeValue(value, 0);
        try {
            return extensionTemplate(special, value, 0, valueLen).derEncode(buf, offset);
        } catch (ASN_Exception e) {
            return 0;
        }
    }

    private ASN1Template extensionTemplate(int special, byte[] value, int offset, int len) {
        ASN1Container crit = new EncodedContainer(256, criticality, 0, new byte[] {1, 1, (byte)0xFF}, 0, 3);
        ASN1Template template = new ASN1Template(new ASN1Container[] {
            new SequenceContainer(special, true, 0),
            new OIDContainer(0, true, 0, theOID, 0, theOIDLen, -1, -1),
            crit,
            new OctetStringContainer(0, true, 0, value, offset, len),
            new EndContainer()});
        template.derEncodeInit();
        return template;
    }

    /**
     * Copies the state held here into another extension.
     */
    protected void copyValues(X509V3Extension ext) {
        ext.extensionType = extensionType;
        ext.criticality = criticality;
        ext.changeCriticality = changeCriticality;
        ext.theOID = (theOID == null) ? null : theOID.clone();
        ext.theOIDLen = theOIDLen;
    }

    /**
     * Drops the state held here.
     */
    protected void reset() {
        criticality = false;
        theOID = null;
        theOIDLen = 0;
    }
}
