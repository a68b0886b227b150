package com.dordanor.pkcs10;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.PublicKeyInfo;
import com.dordanor.x509.Signed;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * A challenge password is signed and sent to the 'cert issuer' by way of
 * this object.
 *
 *<pre>
 *   SignedPublicKeyAndChallenge ::= SEQUENCE {
 *     publicKeyAndChallenge PublicKeyAndChallenge,
 *     signatureAlgorithm AlgorithmIdentifier,
 *     signature BIT STRING }
 *
 *   PublicKeyAndChallenge ::= SEQUENCE {
 *     spki SubjectPublicKeyInfo,
 *     challenge IA5String
 *   }
 *
 *   SubjectPublicKeyInfo ::= SEQUENCE {
 *     algorithm AlgorithmIdentifier,
 *     subjectPublicKey BIT STRING }
 *
 *   AlgorithmIdentifier ::= SEQUENCE {
 *     algorithm OBJECT IDENTIFIER,
 *     parameters EXPLICIT ANY OPTIONAL }
 *</pre>
 */
public class SignedPublicKeyAndChallenge extends Signed {

    private static final String cp =
        "JKIX, copyright, 1998, Acme Software";

    /**
     * Null until a setter creates it or tbsDecode replaces it. The getters, toString and verify
     * dereference it without a check.
     */
    public PublicKeyAndChallenge publicKeyAndChallenge = null;

    public SignedPublicKeyAndChallenge() {}

    public SignedPublicKeyAndChallenge(BER ber)
        throws CodingException {

        decode(ber);
    }

    public SignedPublicKeyAndChallenge(InputStream is)
        throws CodingException, IOException {

        decode(is);
    }

    public String getChallenge() {
        return publicKeyAndChallenge.challenge;
    }

    public PublicKeyInfo getPublicKey() {
        return publicKeyAndChallenge.spki;
    }

    /**
     * Created lazily, so setChallenge and setPublicKey work in either order.
     */
    public void setChallenge(String challenge) {

        if (publicKeyAndChallenge == null) {
            publicKeyAndChallenge = new PublicKeyAndChallenge();
        }

        publicKeyAndChallenge.challenge = challenge;
    }

    public void setPublicKey(PublicKeyInfo publicKey) {

        if (publicKeyAndChallenge == null) {
            publicKeyAndChallenge = new PublicKeyAndChallenge();
        }

        publicKeyAndChallenge.spki = publicKey;
    }

    public void tbsDecode()
        throws CodingException {

        // Replaces the whole structure, dropping any challenge or key set earlier.
        publicKeyAndChallenge = new PublicKeyAndChallenge(this.tbs);
    }

    public void tbsEncode()
        throws CodingException {

        // Needs spki set, since PublicKeyAndChallenge.encode dereferences it.
        this.tbs = publicKeyAndChallenge.encode();
    }

    public String toString() {

        return toString(0);
    }

    public String toString(int i) {

        int ii = i + i;

        char[] indentation = new char[ii];

        for (int e = 0; e < ii; e++) {
            indentation[e] = ' ';
        }

        String ind = new String(indentation);

        StringBuffer sb = new StringBuffer();

        sb.append(ind);

        sb.append("SignedPublicKeyAndChallenge = {\n");

        sb.append(publicKeyAndChallenge.toString(i+1));

        // signatureAlgorithm is inherited from Signed and must be set, e.g. by decoding.
        sb.append(signatureAlgorithm.toString(i+1));

        // Only a placeholder is printed here, not the signature bytes.
        sb.append("  ... signature in BIT STRING\n");

        sb.append("}");

        return sb.toString();
    }

    /**
     * Method to verify signed public key and challenge
     * @return boolean - true if, verify, else false
     * @throws CodingException
     * @throws KeyException
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     */
    public boolean verify()
        throws CodingException, KeyException, SignatureException,
            NoSuchAlgorithmException {

        // Verified against the key inside the signed structure itself. This proves possession of
        // the matching private key, not the signer's identity.
        return super.verify(
            getSignatureAlgorithm().getName(),
            publicKeyAndChallenge.spki);
    }
}
