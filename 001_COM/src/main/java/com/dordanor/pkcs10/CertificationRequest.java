package com.dordanor.pkcs10;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.util.Base64;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Name;
import com.dordanor.x509.PublicKeyInfo;
import com.dordanor.x509.Signed;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Vector;

/**
 * Methods to create or decode certification requests
 * as defined in PKCS10.
 *
 *<pre>
 *         CertificationRequest ::= SEQUENCE {
 *
 *             certificationRequestInfo CertificationRequestInfo,
 *             signatureAlgorithm SignatureAlgorithmIdentifier,
 *             signature Signature
 *         }
 *
 *         CertificationRequestInfo ::= SEQUENCE {
 *
 *             version Version,
 *             subject Name,
 *             subjectPublicKeyInfo SubjectPublicKeyInfo,
 *             attributes.
 *         }
 *
 *         SignatureAlgorithmIdentifier ::=
 *             AlgorithmIdentifier
 *
 *         SubjectPublicKeyInfo ::= SEQUENCE {
 *
 *             algorithm AlgorithmIdentifier,
 *             subjectPublicKey BIT STRING
 *         }
 *
 *         Version ::= INTEGER
 * </pre>
 */
public class CertificationRequest extends Signed {

    private static final String cp =
        "JKIX, copyright, 1998, Acme Software";

    /**
     * Stays null until a setter, addAttribute or decoding creates it. The getters and toString
     * dereference it without a check, so they need one of those calls first.
     */
    protected CertificationRequestInfo certificationRequestInfo = null;

    /**
     * Constructor
     */
    public CertificationRequest() {}

    /**
     * Constructor
     * @param ber BER data
     * @throws CodingException
     */
    public CertificationRequest(BER ber)
        throws CodingException {

        // decode is inherited from Signed. The request part is rebuilt in tbsDecode from the tbs
        // field.
        decode(ber);
    }

    /**
     * Constructor
     * @param is InputStream containing ASN.1 data
     * @throws CodingException, IOException
     */
    public CertificationRequest(InputStream is)
        throws CodingException, IOException {

        decode(is);
    }

    /**
     * Method to add an attribute
     * @param attribute Attribute
     */
    public void addAttribute(Attribute attribute) {

        // Created lazily, so the setters and addAttribute can be called in any order on an empty
        // request.
        if (certificationRequestInfo == null) {
            certificationRequestInfo = new CertificationRequestInfo();
        }

        certificationRequestInfo.addAttribute(attribute);
    }

    /**
     * Method to output the PEM encoding
     * @return byte[] of PEM data
     */
    public byte[] format() {
        StringBuffer sb = new StringBuffer();
        // The PEM text is the base64 of the full signed encoding, placed between this header and
        // the matching footer.
        sb.append("-----BEGIN NEW CERTIFICATE REQUEST-----");
        sb.append("\n");
        byte[] encoded;
        try {
            encoded = encode().toByteArray();
        }
        catch (CodingException e) {
            throw new IllegalStateException("Cannot encode certification request", e);
        }
        sb.append(new String(Base64.encode(encoded)));
        sb.append("-----END NEW CERTIFICATE REQUEST-----");
        sb.append("\n");
        // getBytes uses the platform default charset.
        return sb.toString().getBytes();
    }

    /**
     * Method to get attributes
     * @return Vector of attributes
     */
    public Vector getAttributes() {
        // Returns the stored Vector itself, not a copy, so changes show up in the next encoding.
        // It is null when no attribute was added or decoded.
        return certificationRequestInfo.attributes;
    }

    /**
     * Method to get ASN.1 encoding
     * @return byte[] containing ASN.1 encoding
     */
    public byte[] getEncoded() {
        try {
            // Encoding errors are swallowed here. Callers, including format, get null instead of
            // an exception.
            return encode().toByteArray();
        }
        catch (CodingException e) {
            return null;
        }
    }

    /**
     * Method to get public key
     * @return PublicKeyInfo
     */
    public PublicKeyInfo getPublicKey() {
        return certificationRequestInfo.subjectPublicKeyInfo;
    }

    /**
     * Method to get subject name
     * @return Name of subject
     */
    public Name getSubjectName() {
        return certificationRequestInfo.subject;
    }

    /**
     * Method to get cert request version
     * @return BigInteger version
     */
    public BigInteger getVersion() {
        return certificationRequestInfo.version;
    }

    /**
     * Method to set public key
     * @param publicKey PublicKeyInfo - public key info
     */
    public void setPublicKey(PublicKeyInfo publicKey) {

        if (certificationRequestInfo == null) {
            certificationRequestInfo = new CertificationRequestInfo();
        }

        certificationRequestInfo.setPublicKey(publicKey);
    }

    /**
     * Method to set subject name
     * @param name Name of subject
     */
    public void setSubjectName(Name name) {

        if (certificationRequestInfo == null) {
            certificationRequestInfo = new CertificationRequestInfo();
        }

        certificationRequestInfo.subject = name;
    }

    /**
     * Method to set subject name
     * @param name String of subject name
     */
    public void setSubjectName(String name)
        throws CodingException {

        setSubjectName(new Name(name));
    }

    /**
     * Method to set cert request version
     * @param version int version defaults to 0
     */
    public void setVersion(int version) {

        // Only version 0 is accepted. The check runs before the request part is created, so a
        // rejected value leaves the object unchanged.
        if (version != 0) {
            throw new IllegalArgumentException(
                "Version value '" + version + "' not allowed.");
        }

        if (certificationRequestInfo == null) {
            certificationRequestInfo = new CertificationRequestInfo();
        }

        certificationRequestInfo.version =
            BigInteger.valueOf(version);
    }

    /**
     * Method to decode
     * @throws CodingException
     */
    public void tbsDecode()
        throws CodingException {

        // Replaces the whole request part, discarding any subject, key or attributes set earlier.
        certificationRequestInfo = new CertificationRequestInfo(tbs);
    }

    /**
     * Method to encode
     * @throws CodingException
     */
    public void tbsEncode()
        throws CodingException {

        // Needs the subject and public key set. CertificationRequestInfo.encode dereferences both.
        tbs =  certificationRequestInfo.encode();
    }

    /**
     * Method to produce a string version of object
     * @return String version of object
     */
    public String toString() {

        return toString(0);
    }

    /**
     * Method to produce a string version of object
     * @return String version of object
     */
    public String toString(int i) {

        // Two spaces per nesting level, e.g. level 2 gives 4 spaces.
        int ii = i + i;

        char[] indentation = new char[ii];

        for (int e = 0; e < ii; e++) {
            indentation[e] = ' ';
        }

        String ind = new String(indentation);

        StringBuffer sb = new StringBuffer();

        sb.append(ind); sb.append("CertificationRequest = {\n");

        // Nested parts get the next level and apply their own indentation.
        sb.append(certificationRequestInfo.toString(i+1));

        sb.append(signatureAlgorithm.toString(i+1));

        sb.append("  Signature: {" + BER.toHexString(i+1, signature));

        sb.append("  }\n");

        sb.append("}");

        return sb.toString();
    }


    /**
     * Method to verify certification request
     * @return boolean indicating true if verified, else false
     * @throws CodingException
     * @throws KeyException
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     */
    public boolean verify()
        throws CodingException, KeyException, SignatureException,
            NoSuchAlgorithmException {

        // The signature is checked with the public key carried inside the request itself. This
        // shows the signer holds the matching private key, not who the signer is.
        return super.verify(
            getSignatureAlgorithm().getName(), getPublicKey());
    }
}
