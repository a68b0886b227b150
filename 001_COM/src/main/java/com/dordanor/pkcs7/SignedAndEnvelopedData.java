/*
 * Converts a combined signed-and-enveloped message between its BER SEQUENCE and public fields.
 * Each part is delegated to RecipientInfo, AlgorithmIdentifier, EncryptedContentInfo, Certificate,
 * CRL and SignerInfo. The collections are untyped Vectors, and encode and toString cast their
 * elements to those classes, so callers must store only those types. Decode and encode use the
 * same element order and the same context tags for the two optional collections.
 */
package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.CRL;
import com.dordanor.x509.Certificate;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class implements the PKCS-7 SignedAndEnvelopedData type.
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *   version INTEGER (1),
 *   recipientInfos RecipientInfos,
 *   digestAlgorithms DigestAlgorithmIdentifiers,
 *   encryptedContentInfo EncryptedContentInfo,
 *   certificates [0] IMPLICIT ExtendedCertificatesAndCertificates
 *           OPTIONAL,
 *   crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *   signerInfos SignerInfos
 * }
 * </pre>
 */
public class SignedAndEnvelopedData {
	private static final String cp = "JKIX, copyright, 1998, Sample Vendor";
	public BigInteger version;
	public Vector recipientInfos;
	public Vector digestAlgorithms;
	public EncryptedContentInfo encryptedContentInfo;
	public Vector certificates;
	public Vector crls;
	public Vector signerInfos;

	public SignedAndEnvelopedData () {
	}
	
	public SignedAndEnvelopedData (BER ber)
				throws CodingException {
		decode (ber);
	}
	
	public void decode (BER ber)
				throws CodingException {

		BER b;
		
		ber.assert_ (BER.SEQUENCE);
		
		Enumeration e = ber.berObjs.elements ();
		
		b = (BER) e.nextElement ();
		// Tag 2 is INTEGER; its content bytes become the version as a two's-complement value.
		b.assert_ (2);
		version = new BigInteger (b.data);
		
		b = (BER) e.nextElement ();
		// Tag 17 is SET. Each child becomes a RecipientInfo, in the order it appears.
		b.assert_ (17);
		recipientInfos = new Vector ();
		for (int i = 0; i < b.berObjs.size (); i++) {
			BER bb = (BER) b.berObjs.elementAt (i);
			recipientInfos.addElement (new RecipientInfo (bb));
		}
		
		b = (BER) e.nextElement ();
		b.assert_ (17);
		digestAlgorithms = new Vector ();
		for (int i = 0; i < b.berObjs.size (); i++) {
			BER bb = (BER) b.berObjs.elementAt (i);
			digestAlgorithms.addElement (new AlgorithmIdentifier (bb));
		}
		
		b = (BER) e.nextElement ();
		encryptedContentInfo = new EncryptedContentInfo (b);

		// The element after the encrypted content can be certificates [0], CRLs [1] or the signer
		// SET. Each optional test consumes the element only when it matches, so b always holds the
		// first unconsumed element. Example: with no certificates and no CRLs, the fifth element
		// fails both tests and is checked below as the SET of SignerInfos.
		b = (BER) e.nextElement ();
		if (b.getTagClass () == BER.CONTEXT &&
		    b.getTagID () == 0 &&
		    b.isConstructed ()) {
			certificates = new Vector ();
			for (int i = 0; i < b.berObjs.size (); i++) {
				BER bb = (BER) b.berObjs.elementAt (i);
				certificates.addElement 
						(new Certificate (bb));
			}
			
			b = (BER) e.nextElement ();
		}
		
		if (b.getTagClass () == BER.CONTEXT &&
		    b.getTagID () == 1 &&
		    b.isConstructed ()) {
			crls = new Vector ();
			for (int i = 0; i < b.berObjs.size (); i++) {
				BER bb = (BER) b.berObjs.elementAt (i);
				crls.addElement 
						(new CRL (bb));
			}
			
			b = (BER) e.nextElement ();
		}
		
		// Any element left here that is not a SET, including a primitive [0] or [1], makes assert_
		// throw.
		b.assert_ (17);
		signerInfos = new Vector ();
		for (int i = 0; i < b.berObjs.size (); i++) {
			BER bb = (BER) b.berObjs.elementAt (i);
			signerInfos.addElement 
					(new SignerInfo (bb));
		}
	}
	
	public BER encode ()
				throws CodingException {
		BER ber = new BER (BER.SEQUENCE);
		
		// The version is written as stored, so it must be set before encoding.
		ber.add (BER.newInteger (version));
		
		// A message needs at least one recipient, so a null or empty collection fails before
		// anything else is added. digestAlgorithms, encryptedContentInfo and signerInfos get no
		// such check and must be non-null.
		if (recipientInfos == null ||
		    recipientInfos.size () < 1)
			throw new CodingException ("RecipientInfos collection must have at least one element");
		
		BER b = new BER (17);
		for (int i = 0; i < recipientInfos.size (); i++) {
			b.add (((RecipientInfo) recipientInfos.elementAt (i)).encode ());
		}
		ber.add (b);
		
		b = new BER (17);
		for (int i = 0; i < digestAlgorithms.size (); i++) {
			b.add (((AlgorithmIdentifier) digestAlgorithms.elementAt (i)).encode ());
		}
		ber.add (b);
		
		ber.add (encryptedContentInfo.encode ());
		
		if (certificates != null) {
			// This builds a constructed context [0] element with each certificate as a child, the
			// form decode recognises. A non-null but empty Vector still writes an empty [0].
			b = new BER (BER.CONTEXT, true, 0);
			for (int i = 0; i < certificates.size (); i++) {
				b.add (((Certificate) certificates.elementAt (i)).encode ());
			}
			ber.add (b);
		}
		
		if (crls != null) {
			b = new BER (BER.CONTEXT, true, 1);
			for (int i = 0; i < crls.size (); i++) {
				b.add (((CRL) crls.elementAt (i)).encode ());
			}
			ber.add (b);
		}
		
		b = new BER (17);
		for (int i = 0; i < signerInfos.size (); i++) {
			b.add (((SignerInfo) signerInfos.elementAt (i)).encode ());
		}
		ber.add (b);
		
		return ber;
	}

	public String toString () {
		return toString (0);
	}

	public String toString (int indent) {
		String padStr = "";

        for (int i = 0; i < indent+indent; i++) {
			padStr += " ";
        }
 
        // Lines here end with the platform line separator, while nested parts build their own
        // lines.
        String eol = System.getProperty ("line.separator");
        StringBuffer sb = new StringBuffer ();

        sb.append (padStr).append ("SignedAndEnvelopedData: {").append (eol);
        sb.append (padStr).append ("  version: ").append (version).append (eol);
        sb.append (padStr).append (
                "  recipientInfos: {").append (eol);
        // Collection members are printed at indent + 2, under a header line that sits at this
        // level's padding plus two spaces.
        for (int i = 0; i < recipientInfos.size (); i++) {
          sb.append ((((RecipientInfo) recipientInfos.elementAt (i)).toString (indent + 2)));
        }
        sb.append (padStr).append ("  }").append (eol);

        sb.append (padStr).append ("  digestAlgorithms: {").append (eol);
        for (int i = 0; i < digestAlgorithms.size (); i++) {
            sb.append (((AlgorithmIdentifier) digestAlgorithms.elementAt (i)).toString (indent + 2));
        }
        sb.append (padStr).append ("  }").append (eol);

        sb.append ((encryptedContentInfo.toString (indent + 1)));
        if (certificates != null) {
          sb.append (padStr).append ("  Certificates: {").append (eol);
          for (int i = 0; i < certificates.size (); i++) {
              sb.append (((Certificate) certificates.elementAt (i)).toString (indent + 2));
          }
          sb.append (padStr).append ("  }").append (eol);
        }

        if (crls != null) {
          sb.append (padStr).append ("  CRLs: {").append (eol);
          for (int i = 0; i < crls.size (); i++) {
            sb.append (((CRL) crls.elementAt (i)).toString (indent + 2));
          }
          sb.append (padStr).append ("  }").append (eol);
        }

        sb.append (padStr).append ("  SignerInfos: {").append (eol);
        for (int i = 0; i < signerInfos.size (); i++) {
            sb.append (((SignerInfo)
                    signerInfos.elementAt (i)).toString (indent + 2));
        }
        sb.append (padStr).append ("  }").append (eol);

        sb.append (padStr).append ("}").append (eol);

        return sb.toString ();
    }
}
