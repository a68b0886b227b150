package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.CRL;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The OriginatorInfo type encompasses one or more certificates, which may be associated wiht a key pair that is to be used for key management, and/or certificate revocation lists.
 * OriginatorInfo ::= SEQUENCE { certs [0] IMPLICIT Certificates OPTIONAL,
 * crls [1] IMPLICIT CertificateRevocationLists OPTIONAL, ukms [2] IMPLICIT
 * UserKeyingMaterials OPTIONAL }
 */
public class OriginatorInfo {
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    /**
     * A null list means the field is absent and encode leaves it out. A non-null empty list is
     * still written as an empty tagged SET.
     */
    public Vector certs = null;	/* of Certificate */
    public Vector crls = null;	/* of CRL */
    public Vector ukms = null;	/* of UserKeyingMaterial */

    public OriginatorInfo() {}

    public OriginatorInfo(BER ber) throws CodingException {
        decode(ber);
    }

    public OriginatorInfo(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    /**
     * Add a certificate revocation list to the end of this Vector
     * @param new_crl CRL to be added.
     */
    public void add(CRL new_crl) {
	// The list is created on first use. Certificates and CRLs share the add overload, chosen by
	// argument type.
	if (crls==null) {
	    crls = new Vector();
	}
	crls.addElement(new_crl);
    }
    /**
     * Add a certificate to the end of this list.
     * @param new_cert Certificate to be added.
     */
    public void add(Certificate new_cert) {
	if (certs==null) {
	    certs = new Vector();
	}
	certs.addElement(new_cert);
    }
    /**
     * Add user keying material to the end of this list.
     * @param new_ukm UserKeyingMaterial to be added.
     */
    public void addUKM(UserKeyingMaterial new_ukm) {
	if (ukms==null) {
	    ukms = new Vector();
	}
	ukms.addElement(new_ukm);
    }

    /**
     * Decode a encoded OriginatorInfo BER object into the contents of this object.
     * @param ber BER object containing an OriginatorInfo structure.
     * @throws CodingException on a parsing error.
     */
    public void decode(BER ber) throws CodingException {
	// Decoding appends to any lists already present. Decoding twice into the same object therefore
	// accumulates entries.
	ber.assert_ (BER.SEQUENCE);	// SEQUENCE

	Enumeration omental = ber.berObjs.elements();
	BER tmp = null;
	byte[] bytes = null;

	// An empty SEQUENCE leaves all three lists as they were.
	if (!omental.hasMoreElements()) {
	    return;
	}

	//
	// certs [0] IMPLICIT Certificates OPTIONAL,
	BER implicit = (BER)omental.nextElement();
	// Each element is tested against one expected tag, [0], [1] and [2] in turn. Only tag class 2
	// (context-specific) matches.
	if (implicit!=null && implicit.getTagClass()==BER.CONTEXT && implicit.getTagID()==0) {
	    bytes = implicit.data;
	    if (this.certs==null) {
		this.certs = new Vector();
	    }
	    // Each child of the [0] element is decoded as a Certificate. The [1] and [2] children
	    // become CRLs and UserKeyingMaterials the same way.
	    for (int i=0; i<implicit.berObjs.size(); i++) {
		this.certs.addElement (new Certificate ((BER)implicit.berObjs.elementAt(i)));
	    }
	    implicit = null;
	}

	if (implicit==null && !omental.hasMoreElements()) {
	    return;
	}

	//
	// crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
	if (implicit==null) implicit = (BER)omental.nextElement();
	if (implicit!=null && implicit.getTagClass()==BER.CONTEXT && implicit.getTagID()==1) {
	    bytes = implicit.data;

	    if (this.crls==null) {
		this.crls = new Vector();
	    }
	    for (int i=0; i<implicit.berObjs.size(); i++) {
		this.crls.addElement (new CRL ((BER)implicit.berObjs.elementAt(i)));
	    }
	    implicit = null;
	}

	if (implicit==null && !omental.hasMoreElements()) {
	    return;
	}

	//
	// ukms [2] IMPLICIT UserKeyingMaterials OPTIONAL }
	if (implicit==null) implicit = (BER)omental.nextElement();
	if (implicit!=null && implicit.getTagClass()==BER.CONTEXT && implicit.getTagID()==2) {
	    bytes = implicit.data;

	    if (this.ukms==null) {
		this.ukms = new Vector();
	    }
	    for (int i=0; i<implicit.berObjs.size(); i++) {
		this.ukms.addElement (new UserKeyingMaterial ((BER)implicit.berObjs.elementAt(i)));
	    }
	}
    }

    /**
     * Decode a encoded OriginatorInfo BER object from the contents of this object.
     * @param is InputStream containing an encoded OriginatorInfo structure.
     * @throws CodingException on a parsing error.
     * @throws IOException if an IO error occurs reading the encoded object.
     */
    public void decode(InputStream is) throws IOException, CodingException {
        BER ber = BER.parse(is);
        decode(ber);
    }

    /**
     * Encode a BER object from the contents of this OriginatorInfo class.
     * @returns The BER object for this OriginatorInfo class.
     * @throws CodingException if a field cannot be encoded.
     */
    public BER encode()
                throws CodingException {
        BER implicit;
        BER ber = new BER(BER.SEQUENCE);	// SEQUENCE

	//
	// 1. certs [0] IMPLICIT Certificates OPTIONAL,
	if (this.certs!=null) {
	    // Entries are gathered in a SET and retagged with makeImplicit. The ids 0, 1 and 2 must
	    // match the tag ids decode tests for.
	    implicit = new BER (17);	// SET
	    for (int i=0; i<this.certs.size(); i++) {
		implicit.add (((Certificate)this.certs.elementAt(i)).encode());
	    }
	    ber.add (implicit.makeImplicit (0));
	}

	//
	// 2. crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
	if (this.crls!=null) {
	    implicit = new BER (17);	// SET
	    for (int i=0; i<this.crls.size(); i++) {
		implicit.add (((CRL)this.crls.elementAt(i)).encode());
	    }
	    ber.add (implicit.makeImplicit (1));
	}

	//
	// 3. ukms [2] IMPLICIT UserKeyingMaterials OPTIONAL }
	if (this.ukms!=null) {
	    implicit = new BER (17);	// SET
	    for (int i=0; i<this.ukms.size(); i++) {
		implicit.add (((UserKeyingMaterial)this.ukms.elementAt(i)).encode());
	    }
	    ber.add (implicit.makeImplicit (2));
	}

	return ber;
    }

    /**
     * Encode a BER object from the contents of this OriginatorInfo and write it to the output stream
     * @param o The output stream to write the encoded object to.
     * @throws CodingException if BER field cannot be encoded
     * @throws IOException if an IO error occurs writing the encoded output.
     */
    public void encode(OutputStream o) throws CodingException, IOException {
        BER ber = encode();
        ber.write(o);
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
        // Entries are indented two levels (n+2) because they sit inside a named block that is one
        // level in.
        int i, prefix=n+n;
	char[] pstr = new char[prefix];
	for (i=0; i<prefix; i++) { pstr[i] = ' '; }
        String p = new String(pstr);
        StringBuffer sb = new StringBuffer();

	sb.append(p+"OriginatorInfo {\n");
	if (this.certs!=null) {
	    sb.append(p).append("certs {\n");
	    for (i=0; i<this.certs.size(); i++) {
		Certificate cd = (Certificate)this.certs.elementAt(i);
		sb.append(cd.toString(n+2));
	    }			
	    sb.append(p+"}\n");
	}

	if (crls!=null) {
	    sb.append(p).append("crls {\n");
	    for (i=0; i<this.crls.size(); i++) {
		CRL c = (CRL)this.crls.elementAt(i);
		sb.append(c.toString(n+2));
	    }			
	    sb.append(p+"}\n");
	}

	if (ukms!=null) {
	    sb.append(p).append("ukms {\n");
	    for (i=0; i<this.ukms.size(); i++) {
		UserKeyingMaterial u = (UserKeyingMaterial)this.ukms.elementAt(i);
		sb.append(u.toString(n+2));
	    }

	sb.append(p+"}\n");			
	}

	sb.append(p+"}\n");

	return sb.toString();
    }
}
