package COM.rsa.cert;

import COM.rsa.asn1.ASN1Lengths;
import COM.rsa.asn1.ASN_Exception;

import java.io.Serializable;

/**
 * <p>KeyUsage is the key usage extension (OID 2.5.29.15), a BIT STRING.
 * The bits are held left-aligned in an int: digitalSignature 0x80000000,
 * nonRepudiation 0x40000000, keyEncipherment 0x20000000, dataEncipherment
 * 0x10000000, keyAgreement 0x08000000, keyCertSign 0x04000000, cRLSign
 * 0x02000000, encipherOnly 0x01000000, decipherOnly 0x00800000.</p>
 *
 */

public class KeyUsage extends X509V3Extension implements Cloneable, Serializable {

    static final byte[] KEY_USAGE_OID = {(byte)0x55, (byte)0x1D, (byte)0x0F};

    private int keyUsage;

    public KeyUsage() {
        super();
        extensionType = KEY_USAGE;
        theOID = KEY_USAGE_OID.clone();
        theOIDLen = theOID.length;
        changeCriticality = true;
    }

    /**
     * Returns the key usage bits.
     */
    public int getKeyUsage() {
        return keyUsage;
    }

    /**
     * Returns true when every bit of mask is set.
     */
    public boolean verifyKeyUsage(int mask) {
        return (keyUsage & mask) == mask;
    }

    protected void decodeValue(byte[] buf, int offset)
            throws CertificateException {
        try {
            if (buf[offset] != 0x03)
                throw new CertificateException("Key usage is not a BIT STRING.");
            int len = ASN1Lengths.determineLength(buf, offset + 1);
            int start = offset + 1 + ASN1Lengths.determineLengthLen(buf, offset + 1);
            keyUsage = 0;
            // the first content octet counts the unused bits of the last one
            for (int i = 1; i < len && i <= 4; i++)
                keyUsage |= (buf[start + i] & 0xFF) << (32 - 8 * i);
        } catch (ASN_Exception e) {
            throw new CertificateException("Cannot decode the key usage.");
        } catch (IndexOutOfBoundsException e) {
            throw new CertificateException("Cannot decode the key usage.");
        }
    }

    /**
     * The OID of this extension is fixed.
     */
    protected void setOID(byte[] buf, int offset, int len) {
    }

    protected int derEncodeValue(byte[] buf, int offset) {
        // DER drops the trailing zero bits
        int zeros = Integer.numberOfTrailingZeros(keyUsage);
        int bytes = (keyUsage == 0) ? 0 : 4 - zeros / 8;
        int unused = (keyUsage == 0) ? 0 : zeros - 8 * (4 - bytes);
        buf[offset] = 0x03;
        buf[offset + 1] = (byte) (bytes + 1);
        buf[offset + 2] = (byte) unused;
        for (int i = 0; i < bytes; i++)
            buf[offset + 3 + i] = (byte) (keyUsage >>> (24 - 8 * i));
        return bytes + 3;
    }
}
