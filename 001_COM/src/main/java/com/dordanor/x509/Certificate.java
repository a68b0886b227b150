package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;

/**
 * X.509 certificate.
 *
 *<pre>
 *         Certificate ::= SEQUENCE {
 *             tbsCertificate       TBSCertificate,
 *             signatureAlgorithm   AlgorithmIdentifier,
 *             signature            BIT STRING
 *         }
 * </pre>
 * The body is held in a TBSCertificate, rebuilt in tbsDecode from the tbs field and written back in
 * tbsEncode. The setters create it on first use, so they can be called in any order on an empty
 * certificate before sign.
 */
public class Certificate extends Signed {

    protected TBSCertificate tbsCertificate = null;

    public Certificate() {}

    public Certificate(BER ber) throws CodingException {
        decode(ber);
    }

    /**
     * A stream holding something other than a certificate (a PKCS#7 file, say) throws
     * CodingException.
     */
    public Certificate(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    public Certificate(byte[] encoded) throws CodingException {
        decode(BER.parse(encoded));
    }

    private TBSCertificate body() {
        if (tbsCertificate == null) {
            tbsCertificate = new TBSCertificate();
        }
        return tbsCertificate;
    }

    public void checkValidity()
        throws CertificateExpiredException, CertificateNotYetValidException {

        tbsCertificate.validity.checkValidity();
    }

    /**
     * Method to get ASN.1 encoding
     * @return byte[] containing ASN.1 encoding, or null if it cannot be encoded
     */
    public byte[] getEncoded() {
        try {
            return encode().toByteArray();
        }
        catch (CodingException e) {
            return null;
        }
    }

    public Name getIssuerName() {
        return tbsCertificate.issuer;
    }

    /**
     * The subjectPublicKey BIT STRING contents, parsed.
     */
    public BER getPublicKey() {
        return tbsCertificate.subjectPublicKeyInfo.publicKey;
    }

    public AlgorithmIdentifier getPublicKeyAlgorithm() {
        return tbsCertificate.subjectPublicKeyInfo.algorithm;
    }

    public PublicKeyInfo getPublicKeyInfo() {
        return tbsCertificate.subjectPublicKeyInfo;
    }

    public BigInteger getSerialNumber() {
        return tbsCertificate.serialNumber;
    }

    public Name getSubjectName() {
        return tbsCertificate.subject;
    }

    public void setIssuer(String name) throws CodingException {
        body().issuer = new Name(name);
    }

    public void setSerialNumber(long serial) {
        body().serialNumber = BigInteger.valueOf(serial);
    }

    public void setSignatureAlgorithm(String alg) throws CodingException {
        body().signature = new AlgorithmIdentifier(alg);
    }

    public void setSubject(String name) throws CodingException {
        body().subject = new Name(name);
    }

    /**
     * The key is taken from its X.509 encoding.
     */
    public void setSubjectPublicKey(PublicKey key) throws CodingException {
        body().subjectPublicKeyInfo = new PublicKeyInfo(key.getEncoded());
    }

    public void setValidity(Date notBefore, Date notAfter) {
        body().validity = new Validity(notBefore, notAfter);
    }

    /**
     * Dates as UTCTime ("yyMMddHHmmZ", seconds optional) or GeneralizedTime strings.
     */
    public void setValidity(boolean utc, String notBefore, String notAfter) {
        body().validity = new Validity(utc, notBefore, notAfter);
    }

    /**
     * 0, 1 and 2 stand for v1, v2 and v3.
     */
    public void setVersion(int version) {
        body().version = BigInteger.valueOf(version);
    }

    public void tbsDecode() throws CodingException {
        tbsCertificate = new TBSCertificate(tbs);
    }

    public void tbsEncode() throws CodingException {
        tbs = tbsCertificate.encode();
    }

    /**
     * Certificates are equal when their encodings are.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Certificate)) {
            return false;
        }
        return Arrays.equals(getEncoded(), ((Certificate) other).getEncoded());
    }

    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }

    public String toString() {
        return toString(0);
    }

    public String toString(int i) {
        StringBuffer ind = new StringBuffer();
        for (int e = 0; e < i; e++) {
            ind.append("  ");
        }

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Certificate = {\n");
        sb.append(tbsCertificate.toString(i + 1));
        sb.append(signatureAlgorithm.toString(i + 1));
        sb.append(ind).append("  Signature: {" + BER.toHexString(i + 1, signature));
        sb.append(ind).append("  }\n");
        sb.append(ind).append("}");
        return sb.toString();
    }
}
