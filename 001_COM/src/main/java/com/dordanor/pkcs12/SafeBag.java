/*
 * Represents one PKCS #12 bag as a bag type OID, the BER value found inside its explicit [0] tag,
 * and an optional vector of Attribute objects. decode fills these fields from a SEQUENCE, encode
 * rebuilds the SEQUENCE from them, and toString prints them. The static strings name bag type and
 * attribute OIDs, each built by appending a suffix to a shared prefix.
 */
package com.dordanor.pkcs12;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PKCS #12 safe bag.
 * <pre>
 *
 *  SafeBag ::= SEQUENCE {
 *      bagId          BAG-TYPE.&id ({PKCS12BagSet})
 * 	bagValue       [0] EXPLICIT BAG-TYPE.&Type({PKCS12BagSet}{@bagId}),
 * 	bagAttributes  SET OF PKCS12Attribute OPTIONAL
 *  }
 *
 * </pre>
 */
class SafeBag {
    public String bagType = null;
    public BER bagContent = null;
    /**
     * Stays null unless decode sees at least one attribute; encode writes a SET only when it is
     * non-null, so an empty vector yields an empty SET.
     */
    public Vector bagAttributes = null;

    public SafeBag() {
    }

    public SafeBag(BER b) throws CodingException {
	decode(b);
    }

    public SafeBag(InputStream in) throws IOException, CodingException {
	decode(in);
    }

    public void decode(BER b) throws CodingException {
	b.assert_(BER.SEQUENCE); // SEQUENCE
	Enumeration content = b.berObjs.elements();
	BER newBER = null;

	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	newBER.assert_(BER.OBJECT_IDENTIFIER); // OBJECT IDENTIFIER
	bagType = newBER.getObjectIdentifier();
	
	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	// bagValue is only taken from a constructed context-specific [0] tag
	if (newBER != null && 
	    (newBER.getTagClass() == BER.CONTEXT) &&
	    newBER.isConstructed() &&
	    (newBER.getTagID() == 0))
	{
	    // Any other tag leaves bagContent null; only the first element inside the tag is kept.
	    bagContent = (BER) newBER.berObjs.elementAt(0);
	}

	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	// Each child of the third element is decoded as an Attribute, whatever the tag of that
	// element.
	for (int i = 0; i < newBER.berObjs.size(); i++) {
	    BER tmpBER = (BER) newBER.berObjs.elementAt(i); 
	    Attribute x = new Attribute(tmpBER);
	    if (bagAttributes == null) {
		bagAttributes = new Vector();
	    }
	    bagAttributes.addElement(x);
	}
    }

    public void decode(InputStream in) throws IOException, CodingException {
	BER b = BER.parse(in);
	decode(b);
    }

    public BER encode() throws CodingException {
	BER b = new BER(BER.SEQUENCE); // SEQUENCE
	
	b.add(BER.newObjectIdentifier(bagType));
	// bagContent must be set; makeExplicit(0) wraps it back into the [0] tag that decode strips
	// off.
	b.add(bagContent.makeExplicit(0));
	
	if (bagAttributes != null) {
	    BER m = new BER(17); // SET
	    for (int i = 0; i < bagAttributes.size(); i++) {
		m.add(((Attribute)bagAttributes.elementAt(i)).encode());
	    }
	    b.add(m);
	} 
	return b;
    }

    public void encode(OutputStream out) throws CodingException, IOException {
	BER b = encode();
	b.write(out);
    }

    public String toString() {
	return toString(0);
    }

    public String toString(int n) {
	// Lines end with the platform separator, except the bagContent block, whose lines end with a
	// newline character.
	String eol = System.getProperty("line.separator");
	String indent = "";
	int i = 0;
	int indentAmount = (n+n);
	StringBuffer s = new StringBuffer();
	char[] c = new char[indentAmount];
	for (i = 0; i < indentAmount; i++) {  c[i] = ' '; }
	indent = new String(c);

	s.append(indent+"SafeBag {").append(eol);
	if (bagType != null) {
	    s.append(indent).append("bagType: ");
	    s.append(bagType).append(eol);
	}
	if (bagContent != null) {
	    s.append(indent).append("bagContent {\n");
	    s.append(bagContent.toString(n+1));
	    s.append(indent+"}\n");
	}
	if (bagAttributes != null) {
	    s.append(indent).append("bagAttributes: ");
	    // The attributes print through the vector's own toString, which calls each Attribute's
	    // toString.
	    s.append(bagAttributes).append(eol);
	}
	s.append(indent+"}").append(eol);
	return s.toString();
    }

    public static final String pkcs_12BagIds
	= "1.2.840.113549.1.12.10.1";
    /**
     * Bag type OIDs: each appends a suffix from 1 to 6 to the shared bag-ID prefix.
     */
    public static final String keyBag = pkcs_12BagIds + ".1";
    public static final String pkcs_8ShroudedKeyBag 
	= pkcs_12BagIds + ".2";
    public static final String certBag = pkcs_12BagIds + ".3";
    public static final String crlBag = pkcs_12BagIds + ".4";
    public static final String secretBag = pkcs_12BagIds + ".5";
    public static final String safeContentsBag = pkcs_12BagIds + ".6";

    public static final String friendlyName = "1.2.840.113549.1.9.20";
    public static final String localKeyID = "1.2.840.113549.1.9.21";
    public static final String certTypes = "1.2.840.113549.1.9.22";
    /**
     * Certificate and CRL type OIDs extend their parent arcs with a suffix of 1 or 2.
     */
    public static final String x509Certificate = certTypes + ".1";
    public static final String sdsiCertificate = certTypes + ".2";
    public static final String crlTypes = "1.2.840.113549.1.9.23";
    public static final String x509Crl = crlTypes + ".1";
}
