package com.dordanor.ocsp;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Certificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identifies a certificate to an OCSP responder (RFC 2560).
 * CertID ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET STRING,
 * issuerKeyHash OCTET STRING, serialNumber CertificateSerialNumber }
 */
public class CertID {

    protected AlgorithmIdentifier hashAlgorithm = null;
    protected byte[] issuerNameHash = null;
    protected byte[] issuerKeyHash = null;
    protected BigInteger serialNumber = null;

    public CertID(BER ber) throws CodingException {
        decode(ber);
    }

    /**
     * The hashes are taken over the DER of the issuer's subject name and over the value of the
     * issuer's subjectPublicKey BIT STRING.
     */
    public CertID(BigInteger serialNumber, Certificate issuer, String hashAlg)
            throws CodingException, NoSuchAlgorithmException {
        hashAlgorithm = new AlgorithmIdentifier(hashAlg);
        MessageDigest md = MessageDigest.getInstance(hashAlg);
        issuerNameHash = md.digest(issuer.getSubjectName().encode().toByteArray());
        issuerKeyHash = md.digest(issuer.getPublicKey().toByteArray());
        this.serialNumber = serialNumber;
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_(BER.SEQUENCE);
        if (ber.berObjs.size() != 4)
            throw new CodingException("Incorrect encoding of CertID");
        hashAlgorithm = new AlgorithmIdentifier((BER) ber.berObjs.elementAt(0));
        issuerNameHash = ((BER) ber.berObjs.elementAt(1)).getOctetString();
        issuerKeyHash = ((BER) ber.berObjs.elementAt(2)).getOctetString();
        serialNumber = new BigInteger(((BER) ber.berObjs.elementAt(3)).data);
    }

    public BER encode() throws CodingException {
        BER ber = new BER(BER.SEQUENCE);
        ber.add(hashAlgorithm.encode());
        ber.add(BER.newOctetString(issuerNameHash));
        ber.add(BER.newOctetString(issuerKeyHash));
        ber.add(BER.newInteger(serialNumber));
        return ber;
    }

    /** Equal when the hash algorithm (by OID), both hashes and the serial number are. */
    public boolean equals(Object o) {
        if (!(o instanceof CertID))
            return false;
        CertID other = (CertID) o;
        return hashAlgorithm.getOID().equals(other.hashAlgorithm.getOID())
            && MessageDigest.isEqual(issuerNameHash, other.issuerNameHash)
            && MessageDigest.isEqual(issuerKeyHash, other.issuerKeyHash)
            && serialNumber.equals(other.serialNumber);
    }

    public int hashCode() {
        return serialNumber.hashCode();
    }
}
