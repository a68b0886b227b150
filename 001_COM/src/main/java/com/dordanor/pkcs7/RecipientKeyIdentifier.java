/*
 * Decodes and encodes a key identifier made of a required octet-string identifier, an optional
 * GeneralizedTime date and an optional OtherKeyAttribute. The identifier is held as a String whose
 * chars map one-to-one to the octets. encode turns it back with the same charset, so the bytes
 * round-trip unchanged.
 */
package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * The class implements the PKCS-7 RecipientKeyIdentifier type.
 * <pre>
 * RecipientKeyIdentifier ::= SEQUENCE {
 *   subjectKeyIdentifier SubjectKeyIdentifier,
 *   date GeneralizedTime OPTIONAL,
 *   other OtherKeyAttribute OPTIONAL 
 * }
 * </pre>
 */
public class RecipientKeyIdentifier {
	private static final String cp = "JKIX, copyright, 1998, Sample Vendor";
	public String subjectKeyIdentifier = null;
	public String date = null;
	public OtherKeyAttribute other = null;

	public RecipientKeyIdentifier () {
	}
	
	public RecipientKeyIdentifier (BER ber)
				throws CodingException {
		decode (ber);
	}
	
	public RecipientKeyIdentifier (InputStream is)
				throws IOException, CodingException {
		decode (is);
	}
	
	public void decode (BER ber)
				throws CodingException {
		
		// Decoding stops when the elements run out and leaves any later fields as they were. An
		// empty SEQUENCE returns without setting anything.
		ber.assert_ (BER.SEQUENCE);
		BER niceBer;
		Enumeration e = ber.berObjs.elements ();
		if (! e.hasMoreElements ())
			return;
		
		niceBer = (BER) e.nextElement ();
		byte[] buff = niceBer.data;
		// Tag 4 is OCTET STRING. The content is fetched first, but this check runs before the
		// field is set, so a wrong tag leaves subjectKeyIdentifier untouched.
		niceBer.assert_ (4);
		// Each byte becomes one char (ISO-8859-1), so any key identifier is kept as it is.
		subjectKeyIdentifier = new String (buff, StandardCharsets.ISO_8859_1);
		if (! e.hasMoreElements ())
			return;
		
		niceBer = (BER) e.nextElement ();
		buff = niceBer.data;
		// Tag 24 is GeneralizedTime. The second element counts as the date only if it carries that
		// tag; anything else is decoded as the OtherKeyAttribute, so the date can be absent while
		// other is present.
		boolean isDate = true;
		try {
			niceBer.assert_ (24);
		} catch (CodingException ex) {
			isDate = false;
		}
		if (isDate) {
			// The time text is decoded with the platform default charset.
			date = new String (buff);
			if (! e.hasMoreElements ())
				return;
			
			niceBer = (BER) e.nextElement ();
			buff = niceBer.data;
		}
		other = new OtherKeyAttribute (niceBer);
	}
	
	public void decode (InputStream is)
				throws IOException, CodingException {
		decode (BER.parse (is));
	}
	
	public BER encode ()
				throws CodingException {
		BER ber = new BER (BER.SEQUENCE);
		
		// subjectKeyIdentifier must be non-null here. Optional fields left null are omitted from
		// the SEQUENCE.
		ber.add (BER.newOctetString (subjectKeyIdentifier.getBytes (StandardCharsets.ISO_8859_1)));
		if (date != null)
			ber.add (BER.newGeneralizedTime (date));
		if (other != null)
			ber.add (other.encode ());
		
		return ber;
	}
	
	public void encode (OutputStream os)
				throws CodingException, IOException {
		encode ().write (os);
	}

	public String toString () {
		return toString (0);
	}

	public String toString (int indent) {
		String padStr = "";

        for (int i = 0; i < indent+indent; i++) {
			padStr += " ";
        }
 
		StringBuffer sb = new StringBuffer ();  

		sb.append (padStr + "RecipientKeyIdentifier {\n");
		if (subjectKeyIdentifier != null) {
          sb.append (padStr).append ("subjectKeyIdentifier: ");
          sb.append (subjectKeyIdentifier).append ("\n");
        }
		if (date != null) {
          sb.append (padStr).append ("date: ");
          sb.append (date).append ("\n");
        }
		// The attribute is printed at indent+1 between its own braces.
		if (other != null) {
          sb.append (padStr + "other {\n");
          sb.append (other.toString (indent+1));
          sb.append (padStr + "}\n");
     }
		sb.append (padStr + "}\n");

		return sb.toString ();
    }
}
