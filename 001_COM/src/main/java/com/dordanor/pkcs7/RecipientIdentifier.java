/*
 * Holds one of three recipient identifier forms and converts it to and from BER. Decoding first
 * tries the issuer-and-serial form, then checks for the two context-tagged forms, and fills only
 * the field that matches. Encoding takes the first non-null field in that same order. It retags
 * the two key-identifier forms with [0] or [1], so decode routes them back to the same field.
 */
package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class implements the PKCS-7 RecipientIdentifier type.
 * <pre>
 * RecipientIdentifier ::= CHOICE {
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   recipientKeyIdentifier [0] IMPLICIT RecipientKeyIdentifier,
 *   mailListKeyIdentifier [1] IMPLICIT MailListKeyIdentifier
 * } 
 * </pre>
 */
public class RecipientIdentifier {
	private static final String cp = "JKIX, copyright, 1998, Sample Vendor";
	public IssuerAndSerialNumber issuerAndSerialNumber = null;
	public RecipientKeyIdentifier rKeyId = null;
	public MailListKeyIdentifier mlKeyId = null;

	public RecipientIdentifier () {
	}
	
	public RecipientIdentifier (BER ber)
				throws CodingException {
		decode (ber);
	}
	
	public RecipientIdentifier (Certificate cert) {
		issuerAndSerialNumber = new IssuerAndSerialNumber (cert);
	}
	
	public RecipientIdentifier (InputStream is)
				throws IOException, CodingException {
		decode (is);
	}
	
	public void decode (BER ber)
				throws CodingException {
		// An IssuerAndSerialNumber carries no context tag. Any element its decoder rejects with
		// CodingException is then tested for tags [0] and [1]. Each success returns at once, so
		// later alternatives are never tried.
		try {
			issuerAndSerialNumber = new IssuerAndSerialNumber (ber);
			return;
		} catch (CodingException ce1) {
			try {
				if (ber != null &&
				    ber.getTagClass () == BER.CONTEXT &&
				    ber.getTagID () == 0) {
					rKeyId = new RecipientKeyIdentifier (ber);
					return;
				}
			} catch (CodingException ce2) {
				// not a RecipientKeyIdentifier, try the next alternative
			}
			try {
				if (ber != null &&
				    ber.getTagClass () == BER.CONTEXT &&
				    ber.getTagID () == 1) {
					mlKeyId = new MailListKeyIdentifier (ber);
					return;
				}
			} catch (CodingException ce3) {
				// not a MailListKeyIdentifier either
			}
			// Reached when the element is not an issuer-and-serial form and either has another tag
			// or failed to decode under [0] or [1]. The inner failures are swallowed, so the
			// caller sees only this message.
			throw new CodingException ("type not match");
		}
	}
	
	public void decode (InputStream is)
				throws IOException, CodingException {
		decode (BER.parse (is));
	}
	
	public BER encode ()
				throws CodingException {
		// Example: a value with only rKeyId set encodes as its SEQUENCE retagged [0], and decode's
		// tag-0 check sends it back into rKeyId.
		if (issuerAndSerialNumber != null)
			return issuerAndSerialNumber.encode ();
		else if (rKeyId != null)
			return rKeyId.encode ().makeImplicit (0);
		else if (mlKeyId != null)
			return mlKeyId.encode ().makeImplicit (1);
		else
			throw new CodingException ("type not match");
	}
	
	public void encode (OutputStream os)
				throws CodingException, IOException {
		encode ().write (os);
	}

	public boolean identifies(Certificate cert) {
		return issuerAndSerialNumber.identifies(cert);
	}

	public String toString () {

		return toString (0);
	}

	public String toString (int indent) {
		String padStr = "";

		for (int i = 0; i < indent+indent; i++) {
			padStr += " ";
		}
 
        StringBuffer sb = new StringBuffer();
		// The indent is passed to the chosen form unchanged. With no field set, the result is an
		// empty string.
		if (issuerAndSerialNumber != null) {
          sb.append (issuerAndSerialNumber.toString (indent));
        } else if (rKeyId != null) {
          sb.append (rKeyId.toString (indent));
        } else if (mlKeyId != null) {
          sb.append (mlKeyId.toString (indent));
        }

        return sb.toString ();
    }
}
