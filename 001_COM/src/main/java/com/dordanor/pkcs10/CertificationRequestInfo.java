package com.dordanor.pkcs10;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Name;
import com.dordanor.x509.PublicKeyInfo;

import java.math.BigInteger;
import java.util.Enumeration;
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
class CertificationRequestInfo {

    private static final String cp =
        "JKIX, copyright, 1998, Acme Software";

    /**
     * Defaults to 0, the only value CertificationRequest.setVersion accepts.
     */
    public BigInteger version = BigInteger.valueOf(0);
    public Name subject = null;
    public PublicKeyInfo subjectPublicKeyInfo = null;
    /**
     * Null means the attributes field is left out when encoding. An empty Vector is still encoded,
     * as an empty [0] set.
     */
    public Vector attributes = null;

    /**
     * Constructor
     */
    public CertificationRequestInfo() {}

    /**
     * Constructor
     */
    public CertificationRequestInfo(BER ber)
        throws CodingException {

        decode(ber);
    }

    /**
     * Method to add an attribute
     * @param attribute Attribute to add
     */
    public void addAttribute(Attribute attribute) {
        if (attributes == null) {
            attributes = new Vector();
        }
        attributes.addElement(attribute);
    }

    /**
     * Method to decode
     * @throws CodingException
     */
    public void decode(BER ber)
        throws CodingException {

        // SEQUENCE
        ber.assert_(BER.SEQUENCE);

        // Version, subject and key are required. With fewer elements the nextElement calls below
        // would throw NoSuchElementException.
        if (ber.berObjs.size() < 3) {
            throw new CodingException(
                "Invalid encoding of CertificationRequest");
        }

        Enumeration enumer = ber.berObjs.elements();
        BER mbrBer;

        mbrBer = (BER)(enumer.nextElement());
        // INTEGER
        mbrBer.assert_(2);

        Object ooo;

        // The INTEGER content bytes are read as big-endian two's complement, e.g. {0x00} gives 0.
        version = new BigInteger(mbrBer.data);

        ooo = enumer.nextElement();
        subject = new Name((BER)ooo);

        ooo = enumer.nextElement();
        subjectPublicKeyInfo = new PublicKeyInfo((BER)ooo);

        // Attributes are optional. Without them, attributes stays null.
        if (!enumer.hasMoreElements()) {
            return;
        }

        ooo = enumer.nextElement();
        mbrBer = (BER)ooo;

        // tagged [0], so the tag class must be context-specific (2)
        if ( (mbrBer == null)
            || (mbrBer.getTagClass() != BER.CONTEXT)
            || (mbrBer.getTagID() != 0) ) {

            // A fourth element not tagged context-specific [0] is ignored without error, and any
            // elements after it are never read.
            return;
        }

        attributes = new Vector();
        for (int i = 0; i < mbrBer.berObjs.size(); i++) {
            // Each child of the [0] element is one Attribute. Zero children give an empty Vector.
            Attribute att = new Attribute((BER)mbrBer.berObjs.elementAt(i));
            attributes.addElement(att);
        }

        return;
    }

    /**
     * Method to get ASN.1 encoded data
     * @return BER containing ASN.1 encoded data
     * @throws CodingException
     */
    public BER encode()
        throws CodingException {

        // SEQUENCE
        BER ber = new BER(BER.SEQUENCE);

        // A null version is encoded as 0 and stored back.
        if (version == null) {
            version = BigInteger.valueOf(0);
        }

        ber.add(BER.newInteger(version));

        // Subject and key must be non-null. They are added in the order the SEQUENCE defines.
        ber.add(subject.encode());

        ber.add(subjectPublicKeyInfo.encode());

        if (attributes == null) {
            return ber;
        }

        //
        //  Add attributes as a SET OF
        //
        BER aBer = new BER(17);

        if (attributes != null) {
            for (int ii = 0; ii < attributes.size(); ii++) {
                aBer.add( ((Attribute)attributes.elementAt(ii)).encode() );
            }
        }
        else {
            return ber;
        }

        // SET OF members are ordered as DER requires, so the signed bytes do not depend on the
        // order attributes were added.
        aBer.sortForSetOf();

        // The implicit [0] replaces the SET tag, matching the context-specific tag 0 that decode
        // looks for.
        ber.add(aBer.makeImplicit(0));

        return ber;
    }

    /**
     * Method to set public key
     * @param publicKeyInfo PublicKeyInfo
     */
    public void setPublicKey(PublicKeyInfo publicKeyInfo) {
        this.subjectPublicKeyInfo = publicKeyInfo;
    }

    /**
     * Method to set subject name
     * @param subjectName String containing name of subject
     */
    public void setSubject(String subjectName)
        throws CodingException {

        this.subject = new Name(subjectName);
    }

    /**
     * Method to produce string version of object
     * @return String of object
     */
    public String toString() {

        return toString(0);
    }

    /**
     * Method to produce string version of object
     * @return String of object
     */
    public String toString(int i) {

        int ii = i + i;

        char[] indentation = new char[ii];

        for (int e = 0; e < ii; e++) {
            indentation[e] = ' ';
        }

        String ind = new String(indentation);

        String nl = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();

        sb.append(ind).append("CertificationRequestInfo = {").append(nl);

        sb.append(ind).append("  " +
            "Version: " + version).append(nl);
        sb.append(ind).append("  " +
            "Subject: " + subject.toString()).append(nl);

        sb.append(subjectPublicKeyInfo.toString(i+1));

        // A null or empty attribute list prints no Attributes block.
        if ((attributes == null) || (attributes.size() <= 0)) {
            sb.append(ind).append("}").append(nl);
            return sb.toString();
        }

        sb.append(ind).append("  " + "Attributes:  {").append(nl);

        for (int e = 0; e < attributes.size(); e++) {

            Attribute attribute = (Attribute)(attributes.elementAt(e));

            // Two levels deeper, so each attribute sits inside the Attributes block.
            sb.append(attribute.toString(i+2));
        }

        sb.append(ind).append("  ").append("}").append(nl);

        //  Over all end
        sb.append(ind).append("}").append(nl);

        return sb.toString();
    }
}
