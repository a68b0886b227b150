/*
 * Models one recipient's entry in an enveloped message: who the recipient is, which public-key
 * algorithm wrapped the content key, and the wrapped key bytes. The sending side calls encryptKey,
 * which takes the identifier and algorithm from the recipient's certificate and encrypts the raw
 * key; encode then writes the SEQUENCE. The receiving side decodes a SEQUENCE and calls decryptKey
 * with its private key.
 */
package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cipher.Crypto;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Certificate;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Enumeration;

/**
 * The class implements the PKCS-7 RecipientInfo type.
 * <pre>
 * RecipientInfo ::= SEQUENCE {
 *   version INTEGER,
 *   rid RecipientIdentifier,
 *   originatorCert [0] EXPLICIT OriginatorCert OPTIONAL,
 *   keyEncryptionAlgorithm AlgorithmIdentifier, 
 *   encryptedKey KeyEncryptedKey
 * }
 * </pre>
 */
public class RecipientInfo {
	private static final String cp = "JKIX, copyright, 1998, Sample Vendor";
	public BigInteger version;
	public RecipientIdentifier rid;
	public EntityIdentifier originatorCert;
	public AlgorithmIdentifier keyEncryptionAlgorithm;
	public byte[] encryptedKey;

	public RecipientInfo () {
	}
	
	public RecipientInfo (BER ber)
				throws CodingException {
		this ();
		decode (ber);
	}
	
	public RecipientInfo (byte[] rawkey,
			      Certificate cert)
				throws KeyException, NoSuchAlgorithmException,
				       CipherException, CodingException {
		encryptKey (rawkey, cert);
	}
	
	public void decode (BER ber)
				throws CodingException {

		BER niceBer, b;
		
		ber.assert_ (BER.SEQUENCE);
		
		Enumeration e = ber.berObjs.elements ();
		
		niceBer = (BER) e.nextElement ();
		// The INTEGER content bytes are read as a big-endian two's-complement value, without
		// checking the tag.
		version = new BigInteger (niceBer.data);
		
		niceBer = (BER) e.nextElement ();
		rid = new RecipientIdentifier (niceBer);
		
		niceBer = (BER) e.nextElement ();
		// The optional originator field is recognised only as a constructed [0] wrapper. Its first
		// child is the EntityIdentifier, and the algorithm is then the next element. Otherwise
		// this element is itself the algorithm.
		if (niceBer.getTagClass () == BER.CONTEXT &&
		    niceBer.getTagID () == 0 && 
		    niceBer.isConstructed () ) {
			originatorCert = new EntityIdentifier 
						((BER)niceBer.berObjs.elementAt (0));

			b = (BER) e.nextElement ();
		} else
			b = niceBer;
		
		keyEncryptionAlgorithm = new AlgorithmIdentifier (b);
		
		b = (BER) e.nextElement ();
		// Tag 4 is OCTET STRING; the wrapped key is its raw content.
		b.assert_ (4);
		encryptedKey = b.data;
	}
	
	public byte[] decryptKey (PrivateKey pri)
				throws KeyException, NoSuchAlgorithmException,
				       CipherException, CodingException {
		// The names must match exactly as strings. A mismatch is reported as KeyException before
		// any decryption is tried.
		if (! keyEncryptionAlgorithm.getName ().equals (pri.getAlgorithm ()))
			throw new KeyException ("The key encryption algorithms: " +
						keyEncryptionAlgorithm.getName () +
						" is not matched with given private key algorithm: " +
						pri.getAlgorithm ());
		
		// The algorithm identifier goes in as its encoded bytes, the same form encryptKey passes,
		// so both directions see the same parameters.
		return (Crypto.asymmetricDecrypt (encryptedKey,
					  pri,
					  keyEncryptionAlgorithm.encode ().toByteArray ()));
	}
	
	public BER encode ()
				throws CodingException {
		BER ber = new BER (BER.SEQUENCE);
		
		// A missing version is written as 0 and also stored back into the field. This covers the
		// certificate constructor, which never sets the version.
		if (version == null)
			version = BigInteger.valueOf (0);

		ber.add (BER.newInteger (version));
		ber.add (rid.encode ());
		if (originatorCert != null)
			ber.add (originatorCert.encode ().makeExplicit (0));
		ber.add (keyEncryptionAlgorithm.encode ());
		ber.add (BER.newOctetString (encryptedKey));
		
		return ber;
	}
	
	public void encryptKey (byte[] rawkey,
				Certificate cert)
				throws KeyException, NoSuchAlgorithmException, 
				       CipherException, CodingException {
		rid = new RecipientIdentifier (cert);
		keyEncryptionAlgorithm = cert.getPublicKeyAlgorithm ();
		
			encryptedKey = Crypto.asymmetricEncrypt 
				(rawkey, 
				cert.getPublicKeyInfo (), 
				keyEncryptionAlgorithm.encode ().toByteArray ());
	}

	public boolean identifies(Certificate cert) {
		return rid.identifies(cert);
	}

	public String toString () {
		return toString (0);
	}

	public String toString (int indent) {
		String padStr = "";

        // The padding is two spaces per indent level. Nested parts get indent+1, so they sit two
        // spaces further in.
        for (int i = 0; i < indent+indent; i++) {
			padStr += " ";
        }
 
        StringBuffer sb = new StringBuffer();
		 
        sb.append (padStr).append ("RecipientInfo {").append ("\n");
        sb.append (padStr).append ("  version: ").append (version).append ("\n");
        sb.append (rid.toString (indent+1));
        if (originatorCert != null) {
          sb.append (originatorCert.toString (indent+1));
        }
        sb.append (keyEncryptionAlgorithm.toString (indent+1));
        sb.append (padStr).append ("  encryptedKey: ");
        sb.append (encryptedKey.length).append 
                (" bytes (OCTET STRING)").append ("\n");
        sb.append (padStr).append ("}").append ("\n");

        return sb.toString ();
    }
}
