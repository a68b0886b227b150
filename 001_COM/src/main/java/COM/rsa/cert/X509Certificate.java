package COM.rsa.cert;

import COM.rsa.asn1.ASN1Lengths;
import COM.rsa.asn1.ASN_Exception;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_Signature;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>X509Certificate is a decoded X.509 certificate:
 * <pre>
 * Certificate ::= SEQUENCE {
 *     tbsCertificate       TBSCertificate,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING }
 * TBSCertificate ::= SEQUENCE {
 *     version         [0] EXPLICIT Version DEFAULT v1,
 *     serialNumber         CertificateSerialNumber,
 *     signature            AlgorithmIdentifier,
 *     issuer               Name,
 *     validity             Validity,
 *     subject              Name,
 *     subjectPublicKeyInfo SubjectPublicKeyInfo,
 *     issuerUniqueID  [1] IMPLICIT UniqueIdentifier OPTIONAL,
 *     subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
 *     extensions      [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 * Its signature is checked and its public key made with JSAFE.</p>
 *
 */

public class X509Certificate implements Serializable {

    /**
     * Signature algorithm OIDs (content octets) and the JSAFE names that verify them.
     */
    private static final byte[][] SIGNATURE_OIDS = {
        {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, (byte)0x01, (byte)0x01, (byte)0x02},
        {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, (byte)0x01, (byte)0x01, (byte)0x04},
        {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, (byte)0x01, (byte)0x01, (byte)0x05},
        {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, (byte)0x01, (byte)0x01, (byte)0x0B},
        {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0xCE, (byte)0x38, (byte)0x04, (byte)0x03}};
    private static final String[] SIGNATURE_NAMES = {
        "MD2/RSA/PKCS1Block01Pad", "MD5/RSA/PKCS1Block01Pad", "SHA1/RSA/PKCS1Block01Pad",
        "SHA256/RSA/PKCS1Block01Pad", "SHA1/DSA"};

    // The DER of the certificate, and where its parts lie in it.
    private byte[] der;
    private int tbsOffset, tbsLen;
    private int signatureOffset, signatureLen;
    private int publicKeyOffset;
    private String signatureName;

    private X500Name issuerName, subjectName;
    private Date notBefore, notAfter;
    private X509V3Extensions extensions;

    /**
     * Creates an empty certificate.
     */
    public X509Certificate() {
    }

    /**
     * Decodes a certificate from its DER.
     *
     * @param derBytes buffer holding the certificate DER.
     * @param offset   the offset of the certificate in the buffer.
     * @param special  the encoding context of the certificate; 0 for a
     *                 plain SEQUENCE.
     * @exception CertificateException the DER is not a certificate.
     */
    public X509Certificate(byte[] derBytes, int offset, int special)
            throws CertificateException {
        try {
            int[] cert = element(derBytes, offset);
            der = new byte[cert[2] - offset];
            System.arraycopy(derBytes, offset, der, 0, der.length);

            int[] tbs = element(der, cert[1] - offset);
            tbsOffset = cert[1] - offset;
            tbsLen = tbs[2] - tbsOffset;
            int[] algorithm = element(der, tbs[2]);
            int[] signature = element(der, algorithm[2]);
            // the first octet of the BIT STRING counts its unused bits
            signatureOffset = signature[1] + 1;
            signatureLen = signature[2] - signatureOffset;
            signatureName = signatureName(element(der, algorithm[1]));

            int[] e = element(der, tbs[1]);
            if (e[0] == 0xA0)
                e = element(der, e[2]);                 // the version; e is now the serial number
            int p = element(der, e[2])[2];              // past the signature algorithm
            issuerName = new X500Name(der, p, 0);
            int[] validity = element(der, element(der, p)[2]);
            int[] time = element(der, validity[1]);
            notBefore = decodeTime(time);
            notAfter = decodeTime(element(der, time[2]));
            subjectName = new X500Name(der, validity[2], 0);
            publicKeyOffset = element(der, validity[2])[2];
            for (p = element(der, publicKeyOffset)[2]; p < tbs[2]; p = e[2]) {
                e = element(der, p);
                if (e[0] == 0xA3)
                    extensions = decodeExtensions(element(der, e[1]));
            }
        } catch (ASN_Exception e) {
            throw new CertificateException("Cannot decode the certificate: " + e.getMessage());
        } catch (NameException e) {
            throw new CertificateException("Cannot decode the certificate: " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            throw new CertificateException("Cannot decode the certificate: it ends early.");
        }
    }

    /**
     * Tag, content offset and end offset of the element at p.
     */
    private static int[] element(byte[] buf, int p) throws ASN_Exception {
        int start = p + 1 + ASN1Lengths.determineLengthLen(buf, p + 1);
        int end = start + ASN1Lengths.determineLength(buf, p + 1);
        if (end > buf.length)
            throw new ASN_Exception("The DER ends early.");
        return new int[] {buf[p] & 0xFF, start, end};
    }

    private String signatureName(int[] oid) throws CertificateException {
        for (int i = 0; i < SIGNATURE_OIDS.length; i++) {
            byte[] known = SIGNATURE_OIDS[i];
            int j = 0;
            if (oid[2] - oid[1] == known.length)
                while (j < known.length && der[oid[1] + j] == known[j])
                    j++;
            if (j == known.length)
                return SIGNATURE_NAMES[i];
        }
        throw new CertificateException("Unsupported signature algorithm.");
    }

    /**
     * Decodes a UTCTime (years 1950 to 2049) or GeneralizedTime in UTC.
     */
    private Date decodeTime(int[] time) throws CertificateException {
        SimpleDateFormat format = new SimpleDateFormat(
                (time[0] == 0x17) ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.set2DigitYearStart(new Date(-631152000000L));  // 1950-01-01
        String s = new String(der, time[1], time[2] - time[1], StandardCharsets.ISO_8859_1);
        Date date = format.parse(s, new ParsePosition(0));
        if (date == null)
            throw new CertificateException("Cannot decode the time " + s + ".");
        return date;
    }

    private X509V3Extensions decodeExtensions(int[] seq)
            throws ASN_Exception, CertificateException {
        X509V3Extensions list = new X509V3Extensions();
        for (int p = seq[1]; p < seq[2]; ) {
            int[] ext = element(der, p);
            int[] oid = element(der, ext[1]);
            int[] e = element(der, oid[2]);
            boolean critical = false;
            if (e[0] == 0x01) {
                critical = der[e[1]] != 0;
                e = element(der, e[2]);
            }
            X509V3Extension extension;
            if (oid[2] - oid[1] == KeyUsage.KEY_USAGE_OID.length
                    && der[oid[1]] == 0x55 && der[oid[1] + 1] == 0x1D && der[oid[1] + 2] == 0x0F)
                extension = new KeyUsage();
            else
                extension = new NonStandardExtension();
            extension.setOID(der, oid[1], oid[2] - oid[1]);
            extension.criticality = critical;
            // the value is the DER inside the OCTET STRING
            extension.decodeValue(der, e[1]);
            list.addExtension(extension);
            p = ext[2];
        }
        return list;
    }

    /**
     * Returns true when date lies within the validity period.
     */
    public boolean checkValidityDate(Date date) {
        if (notBefore == null || notAfter == null)
            return false;
        return !date.before(notBefore) && !date.after(notAfter);
    }

    public X500Name getSubjectName() {
        return subjectName;
    }

    public X500Name getIssuerName() {
        return issuerName;
    }

    /**
     * Returns the V3 extensions, or null when the certificate has none.
     */
    public X509V3Extensions getExtensions() {
        return extensions;
    }

    /**
     * Returns the subject public key as a JSAFE key of the given device.
     */
    public JSAFE_PublicKey getSubjectPublicKey(String device)
            throws CertificateException {
        if (der == null)
            throw new CertificateException("No certificate decoded.");
        try {
            return JSAFE_PublicKey.getInstance(der, publicKeyOffset, device);
        } catch (Exception e) {
            throw new CertificateException("Cannot read the public key: " + e);
        }
    }

    /**
     * Verifies the signature of this certificate with the subject public key
     * of the issuer's certificate.
     */
    public boolean verifyCertificateSignature(String device, X509Certificate issuer,
                                              SecureRandom random)
            throws CertificateException {
        return verifyCertificateSignature(device, issuer.getSubjectPublicKey(device), random);
    }

    /**
     * Verifies the signature of this certificate with the given public key.
     */
    public boolean verifyCertificateSignature(String device, JSAFE_PublicKey publicKey,
                                              SecureRandom random)
            throws CertificateException {
        if (der == null)
            throw new CertificateException("No certificate decoded.");
        try {
            JSAFE_Signature verifier = JSAFE_Signature.getInstance(signatureName, device);
            verifier.verifyInit(publicKey, random);
            verifier.verifyUpdate(der, tbsOffset, tbsLen);
            return verifier.verifyFinal(der, signatureOffset, signatureLen);
        } catch (Exception e) {
            throw new CertificateException("Cannot verify the signature: " + e);
        }
    }
}
