package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.Name;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Issuer and serial number identifies a particular certificate.
 * IssuerAndSerialNumber ::= SEQUENCE {  issuer Name,  serialNumber
 * CertificateSerialNumber }
 */
public class IssuerAndSerialNumber {
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    protected Name issuer=null;
    protected BigInteger serialNumber=null;

    public IssuerAndSerialNumber() {}

    public IssuerAndSerialNumber(BER ber) throws CodingException {
        decode(ber);
    }
    /**
     * Takes the issuer name and serial number, the pair that identifies compares against.
     */
    public IssuerAndSerialNumber(Certificate cd) {
        this(cd.getIssuerName(), cd.getSerialNumber());
    }
    public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    /**
     * Decode a encoded IssuerAndSerialNumber BER object into the contents of this object.
     * @param ber BER object containing an IssuerAndSerialNumber structure.
     * @throws CodingException on a parsing error.
     */
    public void decode(BER ber) throws CodingException {
        ber.assert_ (BER.SEQUENCE);	// SEQUENCE

        Enumeration berList = ber.berObjs.elements();

        // Exactly two elements are required. This check runs before any element is read.
        if (ber.berObjs.size()!=2) {
            throw new CodingException("Incorrect encoding of IssuerAndSerialNumber");
        }

        //
        // Values: 1. issuer: Name
        BER tmp = (BER)berList.nextElement();
        issuer = new Name(tmp);

        //
        // 2. serialNumber: CertificateSerialNumber
        tmp = (BER)berList.nextElement();
        // The serial number's tag is not checked. Its content bytes are read as big-endian two's
        // complement.
        serialNumber = new BigInteger (tmp.data);
    }

    /**
     * Encode a BER object from the contents of this IssuerAndSerialNumber class.
     * @returns The BER object for this IssuerAndSerialNumber class.
     * @throws CodingException if this IssuerAndSerialNumber has no values set.
     */
    public BER encode()
                throws CodingException {
        // Both fields are required. A partly filled object cannot be encoded.
        if (issuer==null || serialNumber==null) {
            throw new CodingException("No values to encode for IssuerAndSerialNumber");
        }
        BER ber = new BER(BER.SEQUENCE);	// SEQUENCE

        //
        // 1. Name,
        ber.add (issuer.encode());

        //
        // 2. serialNumber CertificateSerialNumber
        ber.add (BER.newInteger(serialNumber));

        return ber;
    }

    /**
     * Returns true if the serial number and issuer name of an X509Certificate match this IssuerAndSerialNumber object, else false.
     *
     * @returns true if the serial number and issuer name match.
     */
    public boolean identifies(Certificate cd) {
        // Needs issuer and serialNumber to be non-null. Returns true only when both the issuer
        // name and the serial number are equal.
        if (!issuer.equals(cd.getIssuerName())) {
            return false;	// Different issuers
        }
        if (!serialNumber.equals(cd.getSerialNumber())) {
            return false;	// Different serial numbers
        }
        return true;			// Same issuers and serial numbers.
    }

    /**
     * Get this Object as a string
     * @returns The string representation of this object.
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Display this object.
     */
    public String toString(int n) {
        // Returns a single newline when either field is unset.
        if (issuer==null || serialNumber==null) {
            return "\n";
        }
        int i;
        StringBuffer sp = new StringBuffer();
	for (i=0; i<n; i++) { sp.append("  "); }

        StringBuffer sb = new StringBuffer();
        sb.append(sp).append("IssuerAndSerialNumber: {\n");
        sb.append(issuer.toString(n+1)).append("\n");
        sb.append(sp).append("  serialNumber: "+serialNumber+"\n");
        sb.append(sp).append("}\n");

        return sb.toString();
    }
}
