package com.dordanor.pkcs12;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs5.PBEParameter;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.EncryptedContentInfo;
import com.dordanor.pkcs7.EncryptedData;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.CRL;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* This class represents the PFX structure in the PKCS#12 standard.<BR>
*/


public class PFX
{
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    /**
     * Written by encode. It is overwritten by decode only when the input carries a version
     * INTEGER.
     */
    public BigInteger version = BigInteger.valueOf(3L);
    public ContentInfo authSafes = null;
    public MacData macData = null;
    /**
     * Filled by decode only; it holds the ContentInfos inside authSafes.
     */
    public Vector safeCIs = null;
    /** SafeBags added to this PFX, used by protect and authenticate */
    Vector safeContents = null;

    /** PKCS12 Version ID */
    public static final String pkcs_12Version = "1.2.840.113549.1.12.10";

    /** number of bytes per block */
    static int v = 64;

    /**
     * Constructs an empty PFX object.
     * Use the encode() method to encode content in.
     */
    public PFX()
    {
    }

    /**
     * Constructs and initialize the PFX structure with a BER object.
     * @param ber a BER object
     */
    public PFX(BER ber)
        throws CodingException
    {
        decode(ber);
    }

    /**
     * Constructs and initialize the PFX structure with an InputStream.
     * @param iStream an InputStream object containing encoded PFX data
     */
    public PFX(InputStream iStream)
        throws IOException, CodingException
    {
        decode(iStream);
    }

    /**
     * Decrypt data using password-based encryption and decryption.
     *
     */
    public static byte[] PBDecrypt
        (byte[] cipher,
         String dAlg, String cAlg, byte[] password, byte[] salt, int c, int keySize)
            throws CodingException, KeyException,
              CipherException, NoSuchAlgorithmException
    {
        // The IV is derived with ID 2 and 64 bits, giving 8 bytes, while the key uses ID 1 and
        // keySize bits. Both come from the same password, salt and count.
        byte[] key = getKey((byte) 1, dAlg, password, salt, c, keySize);
        byte[] iv = getKey((byte) 2,   dAlg, password, salt, c, 64);

        return Crypto.symmetricDecrypt(cipher, cAlg, key, iv);
    }

    /**
     * Decrypts data with the PKCS#12 password-based algorithm named by encAlg.
     * @return a byte array containing the decrypted data
     */
    public static byte[] PBDecrypt (byte[] cipher, byte[] password, AlgorithmIdentifier encAlg)
    		throws CodingException, KeyException,
    		CipherException, NoSuchAlgorithmException {

		// Maps the PKCS#12 PBE OID to a cipher and key length. The digest is always SHA-1, and
		// salt and iteration count come from the algorithm parameters.
		String dgAlg = "SHA-1";
		byte[] enc = null;
		String cryptAlg = null;
		int keyB = 0;
		if (encAlg.getOID().equals("1.2.840.113549.1.12.1.1")) {
			cryptAlg = "RC4";
			keyB = 128;
		}
		else if (encAlg.getOID().equals("1.2.840.113549.1.12.1.2")) {
			cryptAlg = "RC4";
			keyB = 40;
		}
		else if (encAlg.getOID().equals("1.2.840.113549.1.12.1.3")) {
			cryptAlg = new StringBuffer("3DES_EDE").append("/CBC/").append
				(Crypto.PKCS5Padding).toString();
			keyB = 192;
		}
		else if (encAlg.getOID().equals("1.2.840.113549.1.12.1.4")) {
			cryptAlg = new StringBuffer("3DES_EDE").append("/CBC/").append
				(Crypto.PKCS5Padding).toString();
			keyB = 128;
		}
		else if (encAlg.getOID().equals("1.2.840.113549.1.12.1.5")) {
			cryptAlg = new StringBuffer("RC2").append("/CBC/").
				append(Crypto.PKCS5Padding).toString();
			keyB = 128;
		}
		else if (encAlg.getOID().equals("1.2.840.113549.1.12.1.6")) {
			cryptAlg = new StringBuffer("RC2").append("/CBC/").
				append(Crypto.PKCS5Padding).toString();
			keyB = 40;
		}

		// get PBE parameters
		PBEParameter pbeParm = new PBEParameter(encAlg.getParams());

		enc = PBDecrypt(cipher, dgAlg, cryptAlg, password, pbeParm.salt,
				   pbeParm.iterationCount.intValue(), keyB);

		return enc;
	}

    public static byte[] PBEncrypt
        (byte[] plain,
         String dAlg, String cAlg, byte[] password, byte[] salt, int c)
         throws CodingException, KeyException,
                CipherException, NoSuchAlgorithmException
    {
        // cAlg here is the PBE OID, not a cipher name; it is mapped to the cipher and key size the
        // same way PBDecrypt does. dAlg is a digest name passed to getKey.
        int keySize     = -1;
        String cryptAlg = null;
        String dgAlg    = dAlg;
        // In bits, so the IV is 8 bytes, the same length PBDecrypt derives.
        int blockSize = 64;

        if (cAlg.equals("1.2.840.113549.1.12.1.1")) {
        	cryptAlg = "RC4";
            keySize = 128;
        }
        else if (cAlg.equals("1.2.840.113549.1.12.1.2")) {
        	cryptAlg = "RC4";
            keySize = 40;
        }
        else if (cAlg.equals("1.2.840.113549.1.12.1.3")) {
            cryptAlg = new StringBuffer("3DES_EDE").append("/CBC/").append
                (Crypto.PKCS5Padding).toString();
            keySize = 192;
        }
        else if (cAlg.equals("1.2.840.113549.1.12.1.4")) {
            cryptAlg = new StringBuffer("3DES_EDE").append("/CBC/").append
                (Crypto.PKCS5Padding).toString();
            keySize = 128;
        }
        else if (cAlg.equals("1.2.840.113549.1.12.1.5")) {
            cryptAlg = new StringBuffer("RC2").append("/CBC/").
                append(Crypto.PKCS5Padding).toString();
            keySize = 128;
        }
        else if (cAlg.equals("1.2.840.113549.1.12.1.6")) {
            cryptAlg = new StringBuffer("RC2").append("/CBC/").
                append(Crypto.PKCS5Padding).toString();
            keySize = 40;
        }

        byte[] key = getKey((byte) 1, dgAlg, password, salt, c, keySize);
        byte[] iv  = getKey((byte) 2,  dgAlg, password, salt, c, blockSize);

        return Crypto.symmetricEncrypt(plain, cryptAlg, key, iv);
    }

    /**
     * Returns null when both name and keyID are null, so the bag carries no attribute set. The
     * friendly name is stored as a BMPString.
     */
    private Vector addBagAttributes(String name, String keyID)
    	throws CodingException
    {
    	Attribute at;
    	Vector attrs = null;

    	if ( name != null ) {
			if ( attrs == null )
				attrs = new Vector();
    		at = new Attribute("1.2.840.113549.1.9.20");
    		at.addValue(BER.newBMPString(name));
    		attrs.addElement(at);
		}

		if ( keyID != null ) {
    		if ( attrs == null )
				attrs = new Vector();
    		at = new Attribute("1.2.840.113549.1.9.21");
			at.addValue(BER.newOctetString(keyID));
			attrs.addElement(at);
		}

    	return (attrs);
    }

    public void addCRL ( CRL crl, String name, String keyID)
		throws CodingException
    {

    	if (crl == null) {
            return;
		}

		BER bagValue = new BER (BER.SEQUENCE);
		bagValue.add(BER.newObjectIdentifier("1.2.840.113549.1.9.23.1"));
		// As in addCertificate, the CRL encoding is wrapped in an OCTET STRING under an explicit
		// [0] tag.
		bagValue.add(BER.newOctetString (crl.encode().toByteArray()).makeExplicit(0));
		SafeBag aSafeBag = new SafeBag();
		aSafeBag.bagType = "1.2.840.113549.1.12.10.1.4";
		aSafeBag.bagContent = bagValue;
		aSafeBag.bagAttributes = addBagAttributes (name, keyID);

		if ( safeContents == null ) safeContents = new Vector();

		safeContents.addElement(aSafeBag);

     }

    /**
     *  Adds a certificate into the PFX structure with optional
     *  name and local keyID.
     */
    public void addCertificate ( Certificate cert, String name, String keyID)
		throws CodingException
    {

    	if (cert == null) {
            return;
		}

		BER bagValue = new BER (BER.SEQUENCE);
		bagValue.add(BER.newObjectIdentifier("1.2.840.113549.1.9.22.1"));
		// The certificate's encoding is wrapped in an OCTET STRING under an explicit [0] tag.
		// getCertificates unwraps this same shape.
		bagValue.add(BER.newOctetString (cert.encode().toByteArray()).makeExplicit(0));
		SafeBag aSafeBag = new SafeBag();
		aSafeBag.bagType = "1.2.840.113549.1.12.10.1.3";
		aSafeBag.bagContent = bagValue;
		aSafeBag.bagAttributes = addBagAttributes (name, keyID) ;

		if ( safeContents == null ) safeContents = new Vector();

		safeContents.addElement(aSafeBag);
    }

    /**
     *  Adds a encoded PKCS#8 private key into the PFX structure with optional
     *  name and local keyID.
     */
    public void addPKCS8Key (byte[] key, String name, String keyID)
		throws CodingException
    {

    	if (key == null) {
            return;
		}

		SafeBag aSafeBag = new SafeBag();
		aSafeBag.bagType = "1.2.840.113549.1.12.10.1.2";
		// The bytes must already be a BER encoding; a parse failure throws before anything is
		// added.
		aSafeBag.bagContent = BER.parse(key);
		aSafeBag.bagAttributes = addBagAttributes (name, keyID) ;

		if ( safeContents == null ) safeContents = new Vector();

		safeContents.addElement(aSafeBag);
    }


    /**
     * Adds a private key into the PFX storage with optional
     * name and local keyID.  The private key is in plain text
     * which will be encrypted on protect.
     */
    public void addPrivateKey (PrivateKey key, String name, String keyID)
		throws CodingException
    {
    	if (key == null) {
            return;
		}

		SafeBag aSafeBag = new SafeBag();
		aSafeBag.bagType = "1.2.840.113549.1.12.10.1.1";
		// Stored as plain PKCS#8. It is encrypted only as part of the whole content when protect
		// runs.
		aSafeBag.bagContent =  BER.parse(key.getEncoded());

		aSafeBag.bagAttributes = addBagAttributes (name, keyID) ;

		if ( safeContents == null ) safeContents = new Vector();

		safeContents.addElement(aSafeBag);
    }

    /**
    * Converts ascii string to unicode string
	* @param  a byte array containing a ascii string
	* @return a byte array containing a unicode equivalence string
    */
    public static byte[] asc2unicode(byte[] ascii)
    {
    	// Each ASCII byte becomes a big-endian UTF-16 unit with a zero high byte, followed by a
    	// two-byte zero terminator. For example, "ab" becomes 00 61 00 62 00 00. The key and IV
    	// derivations expect the password in this form.
    	byte[] unicode = new byte[ascii.length*2+2];

		for (int i = 0; i < unicode.length - 2; i = i + 2) {
			unicode[i] = 0;
			unicode[i+1] = ascii[i>>1];
		}
		unicode[unicode.length - 2] = 0;
		unicode[unicode.length - 1] = 0;

		return unicode;
    }

    /**
     * Converts ascii password to unicode string
     * @param  an array of ascii characters
     * @return a byte array containing a unicode equivalence string
     */
    public static byte[] asc2unicode(char[] password)
    {
		// getBytes uses the platform default charset, so the bytes fed to the conversion above
		// depend on that charset.
		return asc2unicode( (new String(password)).getBytes() );
	}

    /**
     * Authenticates the PFX content.
     * @param password a password string
     * @exception NoSuchAlgorithmException if the algorithm SHA-1 would be used
     *          is not available from the system
    */
    public void authenticate(byte[] password)
    	throws NoSuchAlgorithmException, CodingException
    {
    	// The MAC covers the inner content bytes of authSafes, not its full encoding. verify reads
    	// the same bytes.
    	byte[] saContent = null;

		// build authSafes if available
		if ( authSafes == null ) {
			// Only reached when no authSafes exists yet. It wraps the bags unencrypted: a SEQUENCE
			// of SafeBags inside a data ContentInfo, inside a SEQUENCE, inside an outer data
			// ContentInfo. Bags added after authSafes is set are not included.
			BER berSafContents = new BER(BER.SEQUENCE);
			for (int i = 0; safeContents != null && i< safeContents.size(); i++)
            	berSafContents.add
						( ((SafeBag)safeContents.elementAt(i)).encode());

			saContent  =  berSafContents.toByteArray();
            ContentInfo aCI = new ContentInfo("1.2.840.113549.1.7.1", BER.newOctetString(saContent));
			berSafContents = new BER(BER.SEQUENCE);
            berSafContents.add(aCI.encode());
			saContent  = berSafContents.toByteArray();
			authSafes = new ContentInfo("1.2.840.113549.1.7.1",
											BER.newOctetString(saContent));
		}

		//  build MacData
		saContent = getContentInfoData(authSafes);
		// A new MacData replaces any earlier one, so authenticating again recomputes the MAC.
		macData = new MacData();
		macData.authenticate (password, saContent);
	}

    /**
     * Decodes a BER object into a PFX object.
	 * The input BER object has the following ASN:<BR><PRE>
     * PFX ::= SEQUENCE {
     *	    version Version,
     *      authSafe ContentInfo,
     *      macData MacData OPTIONAL }
	 * @param ber a BER object
	 * @exception CodingException decoding error
	 * </PRE>
     */
    public void decode(BER ber)
        throws CodingException
    {
        // An empty SEQUENCE returns here, leaving all fields at their defaults.
        ber.assert_(BER.SEQUENCE);

        byte[] data;
        BER    berObj;

        Enumeration enm = ber.berObjs.elements();

        if (!enm.hasMoreElements()) return;
        berObj = (BER) enm.nextElement();
        // The version is optional on input. If the first element is not an INTEGER (tag 2), it is
        // taken as the authSafe ContentInfo.
        if (berObj.getTagID() == 2) {
            data = berObj.data;
            version = new BigInteger(data);

			if (!enm.hasMoreElements()) return;
            berObj = (BER) enm.nextElement();
        }

		// safeCIs is filled only here. Bags added in memory are never returned by getSafeContents
		// or the getters that use it.
		data = berObj.data;
        authSafes =  new ContentInfo(berObj);
        safeCIs = getAuthenticatedSafes(getContentInfoData(authSafes));


        if (!enm.hasMoreElements()) return;
		berObj = (BER) enm.nextElement();
        data = berObj.data;
		macData = new MacData(berObj);

    }

    /**
     * Decodes a InputStream with BER encoding into a PFX object.
	 * @param iStream an InputStream object containing the BER encoded data
	 * @exception IOException if I/O error occurs
	 * @exception CodingException decoding error
     */
    public void decode(InputStream iStream)
        throws IOException, CodingException
    {
        decode(BER.parse(iStream));
    }

    /**
     * Encodes the PFX object as a BER object.<BR><PRE>
     * The encoded format has the following ASN:<BR><PRE>
     *
     * PFX ::= SEQUENCE {
     *		version Version,
     *      authSafe ContentInfo,
     *      macData MacData OPTIONAL }
	 *
	 * @return a BER object
	 * @exception CodingException decoding error
     * </PRE>
     */
    public BER encode()
    	throws CodingException
    {
        BER ber = new BER(BER.SEQUENCE);

        ber.add(BER.newInteger(version));
        ber.add(authSafes.encode());
        if (macData != null)
            ber.add(macData.encode());

        return ber;
    }

    /**
     * Encodes a PFX object with BER encoding and outputs
     * it to an OutputStream.
	 * @param oStream an OutputStream object
	 * @exception CodingException decoding error
	 * @exception IOException I/O error
     */
    public void encode(OutputStream oStream)
        throws CodingException, IOException
    {
        encode().write(oStream);
    }
    
    /**
     * Extracts ContentInfo objects from authSafes. <BR>
     */
    private Vector getAuthenticatedSafes(byte[] con)
    {

        BER ber;
        Vector cIs = null;
        try {

            // Parse errors are printed rather than thrown. The result is then null, or holds the
            // ContentInfos read before the failure.
            ber = BER.parse (con);
            ber.assert_(BER.SEQUENCE);
            if (ber.berObjs == null) return null;  // empty content

			cIs = new Vector();
            for (int i = 0; i < ber.berObjs.size(); i++)
                cIs.addElement(new ContentInfo((BER)ber.berObjs.elementAt(i)));

        } catch (CodingException ce) { ce.printStackTrace(); }

        return cIs;
    }

    /**
     * extend a n-byte key to v bytes
     */
    static byte[] getB(byte[] key) {

        if (key == null) return null;

        byte[] B = new byte[v];

        // A 20-byte digest fills 64 bytes as three full copies plus its first 4 bytes at the end.
        int repeat = B.length / key.length;
        for (int i=0; i<repeat; i++)
            System.arraycopy(key, 0, B, i*key.length, key.length);

        int remaining = B.length - repeat*key.length;
        if (remaining > 0)
            System.arraycopy(key, 0, B, B.length-remaining, remaining);

        return B;
    }

    /**
     * Returns all certificates from the decoded PFX storage.
     * @param  password a password string
     * @return the Vector object containing the encoded certificates
     *         or null if none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public Vector getCertificates (byte[] password)
		throws CodingException, KeyException,
			   CipherException, NoSuchAlgorithmException
	{

    	Vector sbs = getSafeBagsByType ("1.2.840.113549.1.12.10.1.3", password);
        if (sbs == null || sbs.size() == 0) return null;

		Vector vt = null;

    	// get all certificates
    	for (int i =0 ; i < sbs.size(); i++ ) {

			SafeBag sb = (SafeBag)sbs.elementAt(i);
			BER oid_BER = sb.bagContent;
			oid_BER.assert_ (BER.SEQUENCE);
			// A certificate bag is SEQUENCE { certType OID, [0] EXPLICIT value }. The type is read
			// but not used to filter.
			oid_BER = (BER)oid_BER.berObjs.elementAt(0);
			oid_BER.assert_ (BER.OBJECT_IDENTIFIER);
			String oid = oid_BER.getObjectIdentifier();
			oid_BER = sb.bagContent;
			oid_BER = (BER)oid_BER.berObjs.elementAt(1);
			// must be explicit 0 tag
			if ( oid_BER == null || oid_BER.getTagClass() != BER.CONTEXT ||
				 !oid_BER.isConstructed() || oid_BER.getTagID() !=  0  ) {
				// something wrong
				continue;
			}

			// Returns the contents of the inner OCTET STRING, i.e. the encoded certificate.
			BER cBER = (BER) (oid_BER.berObjs.elementAt(0));
			if (vt == null)	vt = new Vector();
			vt.addElement (cBER.data);
		}

		return vt;
    }

    /**
     * Returns certificates with certain friendly name from the decoded PFX storage.
     * @param  password a password string
     * @param  friendlyName a certificate's friendly name
     * @return the Vector object containing the encoded certificates
     *         or null if none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public Vector getCertificatesByFriendlyName (byte[] password, String friendlyName)
		throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
    {

    	Vector sbs = getSafeBagsByType ("1.2.840.113549.1.12.10.1.3", password);
        if (sbs == null || sbs.size() == 0) return null;

		Vector vt = null;
		boolean friendlyNameFound = false;
		String oid;


    	// get all certificates
    	for (int i =0 ; i < sbs.size(); i++ ) {
			friendlyNameFound = false;
			SafeBag sb = (SafeBag)sbs.elementAt(i);

			Vector bagAttributes = sb.bagAttributes;
			if ( bagAttributes != null )

				for ( int j = 0; j < bagAttributes.size(); j++ ) {
					Attribute at = (Attribute)bagAttributes.elementAt(j);
					oid = at.getType();
					if ( oid.equals("1.2.840.113549.1.9.20") ) {// friendlyName
						BER fnBER = (BER)(at.getValues().elementAt(0));
						// The name is compared as the BMPString decoded to text.
						if (new String(fnBER.data, StandardCharsets.UTF_16BE).equals(friendlyName)) {
								friendlyNameFound = true;
								break;
						}
					}
				}

				if (friendlyNameFound) {
				
					BER oid_BER = sb.bagContent;



					oid_BER.assert_ (BER.SEQUENCE);
					oid_BER = (BER)oid_BER.berObjs.elementAt(0);
					oid_BER.assert_ (BER.OBJECT_IDENTIFIER);
					oid = oid_BER.getObjectIdentifier();
					oid_BER = sb.bagContent;
					oid_BER = (BER)oid_BER.berObjs.elementAt(1);
					// must be explicit 0 tag
					if ( oid_BER == null || oid_BER.getTagClass() != BER.CONTEXT ||
						 !oid_BER.isConstructed() || oid_BER.getTagID() !=  0  ) {
						// something wrong
						continue;
					}

					BER cBER = (BER) (oid_BER.berObjs.elementAt(0));
					if (vt == null)	vt = new Vector();
					System.out.println("GETCERT : SafeBag.bagcontent ");
					System.out.println(BER.parse(cBER.data).toString());
					vt.addElement (cBER.data);
				}
			}

		return vt;
    }

    /**
     * get ContentInfo data
     */
    private static byte[] getContentInfoData(ContentInfo ci)
    {
		byte[] data = null;
        BER ber = ci.getContentBER();

        // BER allows the OCTET STRING content to be constructed. Its segments are joined in order
        // so both forms yield the same bytes.
        if(ber.isConstructed()) {
            Enumeration enm = ber.berObjs.elements();
            Vector vt = new Vector();
			while (enm.hasMoreElements())
            	vt.addElement( ((BER)enm.nextElement()).data);
            data = ContentInfo.assembleByteArray(vt);
        } else {
		    data = ber.data;
        }
        return data;

    }

    /**
     * get variable ID block
     */
    static byte[] getD (byte ID)
    {
        // The diversifier block: v copies of ID, hashed ahead of SP so that key and IV derivations
        // differ.
        byte[] D = new byte[v];
        for (int i = 0; i < v; i++) D[i] = ID;
        return D;
    }

    /**
     * returns all friendly names from the decoded PFX storage.
     * @param  password a password string
     * @return  Enumeration object which contains all friendly names.
	 * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public java.util.Enumeration getFriendlyNames (byte[] password)
		throws CodingException, KeyException,
			   CipherException, NoSuchAlgorithmException

	{

		// The Hashtable removes duplicate names across bags; the order of the returned keys is not
		// defined.
		Hashtable ht = new Hashtable();

		Vector vt = getSafeContents (password);
		if (vt == null) return ht.keys();
		int n = vt.size();

		for ( int i=0; i<n; i++ ) {
    		SafeBag sb = (SafeBag)vt.elementAt(i);
			Vector  bagAttributes = sb.bagAttributes;
			if ( bagAttributes == null ) continue;

			for ( int j=0; j<bagAttributes.size(); j++ ) {
			    Attribute  at   = (Attribute)bagAttributes.elementAt(j);
    			String oid = at.getType();
				if ( oid.equals("1.2.840.113549.1.9.20") ) {// friendlyName
                	BER v = (BER)(at.getValues().elementAt(0));
                	ht.put(new String(v.data, StandardCharsets.UTF_16BE), "FOUND");
    			}
			}
		}

		return ht.keys();
    }

    /**
     * PKCS#12 key generation method.
     *
     */
	public static byte[] getKey
 		(byte ID, String alg, byte[] password, byte[] salt, int c, int keySize)
 		throws NoSuchAlgorithmException
    {

		// Implements the PKCS#12 key derivation: each output block Ai is the digest of D || S || P
		// hashed c times, and SP is then rewritten so the next block differs. ID picks the
		// purpose; in this class 1 yields a cipher key and 2 yields an IV, so the same password
		// and salt give unrelated bytes for each.
		byte[] S = getS(salt);
		byte[] P = getP(password);
		byte[] SP = new byte[S.length+P.length];

		System.arraycopy(S, 0,  SP, 0, S.length);
		System.arraycopy(P, 0,  SP, S.length,  P.length);

		// step B
        int outLength = (alg.equals("SHA-1") || alg.equals("SHA1"))? 160 : 128;
		// The digest output length in bytes is 20 for SHA-1 and 16 for any other name, so any
		// other digest must have a 16-byte output or the block count below is wrong.
		outLength /= 8;

		// key length in bytes
		int u = (keySize + 7)/8;


		// Ai = H(B,c)
		int k = (u+outLength-1)/outLength;
        // k is the number of digest blocks needed. For example, a 192-bit key gives u = 24 and k =
        // 2 with SHA-1, while a 40-bit key gives u = 5 and k = 1.
        Vector vt = new Vector();

        byte[] Ai;
        byte[] B;
        MessageDigest md;

		for (int i = 0; i<k; i++) {
		    // A fresh digest is taken for each block; digest() also resets it, so the c - 1 rounds
		    // below start clean.
		    md = MessageDigest.getInstance(alg);
            // see step A
            md.update(getD(ID));
			md.update(SP);
			Ai = md.digest();  // also restarts

			// step c onwards
            for (int j = 1; j<c; j++) { // compute Ai from Ai-1
                // With c = 1 this loop does not run and Ai is a single hash of D || SP.
                md.update(Ai);
                Ai = md.digest();
			}
            vt.addElement(Ai);

			// B repeats Ai to fill v bytes, and it is added to every v-byte block of SP.
			B = getB(Ai);
			// step C
        	int parts = SP.length/v;
            // SP is overwritten in place, block by block, with Ij + B + 1. The next Ai is hashed
            // from this changed SP, so the blocks must be updated in order and SP must not be
            // shared with a caller.
            byte[] I = new byte[v];
			for(int j=0; j<parts; j++) {
				System.arraycopy(SP, j*v, I, 0, v);
				// compute Ij
                BigInteger bi1 = (new BigInteger(1, I)).add(new BigInteger(1, B));
                BigInteger bi2 = bi1.add(BigInteger.valueOf(1));
                byte[] Ijv = bi2.toByteArray();
				// Only the low v bytes of the sum are kept. A shorter result is right-aligned and
				// the block is zero-filled in front, so every block stays exactly v bytes.
				int toCopy = v;
				int copyFrom = 0;
				if (Ijv.length < v)
					toCopy = Ijv.length;
				else
					copyFrom = Ijv.length - v;
				// should pad for new block
				for (int ii =0; ii<v - toCopy; ii++) SP[j*v+ii]=0;
				System.arraycopy(Ijv, copyFrom, SP,
									  j*v + (v - toCopy), toCopy);
			}
		}

		// concatenate all Ais
    	int u1 = 0;
    	int lt;
		for (int i=0; i<vt.size(); i++) {
        	byte[] tmp = (byte[])vt.elementAt(i);
			if (tmp != null)
				u1 += tmp.length;
		}

		byte[] H = new byte[u1];
    	u1 = 0;
		for (int i=0; i<vt.size(); i++) {
        	byte[] tmp = (byte[])vt.elementAt(i);
			lt = tmp.length;
			System.arraycopy(tmp, 0, H, u1, lt);
			u1 = u1 + lt;
		}

        // The key is the first keySize/8 bytes of A1 || A2 || ... For a 40-bit key that is 5 of
        // the 20 SHA-1 bytes.
        byte[] kk = new byte[keySize/8];
        System.arraycopy(H, 0, kk, 0, keySize/8);
        H = kk;
    	return H;

    }

    /**
     * extend password source to a multiple of v bytes
     */
    static byte[] getP (byte[] password)
    {

        if (password == null) return null;

        // P is rounded up to a whole number of v-byte blocks by repeating the password. An 18-byte
        // password becomes 64 bytes: three full copies (54 bytes), then the first 10 bytes again.
        // An empty array divides by zero on the next line and throws ArithmeticException.
        byte[] P = new byte[(password.length + v - 1)/v*v];

        int repeat = P.length / password.length;
        for (int i=0; i<repeat; i++)
            System.arraycopy(password, 0, P, i*password.length, password.length);

        int remaining = P.length - repeat*password.length;
        if (remaining > 0)
            System.arraycopy(password, 0, P, P.length-remaining, remaining);

        return P;
    }

    /**
     * Returns a PKCS8 private key from the decoded PFX structure when the friendly name
     * of that key is known.
     * @param  password a password string
     * @param  friendlyName a string is the key's friendlyName
     * @return Encoded PKCS 8 key or null if it does not exist
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
     public byte[] getPKCS8KeyByFriendlyName (byte[] password, String friendlyName)
		throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
		{

    	Vector sbs = getSafeBagsByType ("1.2.840.113549.1.12.10.1.2", password);
        if (sbs == null || sbs.size() == 0) return null;

    	boolean found = false;
    	SafeBag sb = null;
		// for all saveBags with pkcs8PrivateKey type
    	for (int i = 0; i<sbs.size(); i++) {
			sb = (SafeBag)sbs.elementAt(i);
			Vector  bagAttributes = sb.bagAttributes;
			if ( bagAttributes == null ) continue;
			String oid;
			for ( int j=0; j < bagAttributes.size(); j++ ) {
    			Attribute at = (Attribute)bagAttributes.elementAt(j);
				oid = at.getType();
				if ( oid.equals("1.2.840.113549.1.9.20") ) {
           			BER fn = (BER)(at.getValues().elementAt(0));

		            // Matched by comparing BER objects against a freshly encoded BMPString. Only
		            // the first matching bag is returned.
		            if ( fn.equals(BER.newBMPString(friendlyName)) ) {
		                // found the right one
		                found = true;
		                break;
		            }
				}
			}

			if (found) break;

		}

    	if (!found) return null;

    	// Returns the bag content as stored, which for this bag type is the key's encoding.
    	BER  ber = sb.bagContent;
        return ber.toByteArray();

    }

    /**
     * Returns all PKCS8 private keys from the decoded PFX structure.
     * @param  password a password string
     * @return Vector containing the keys or null if there are none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public Vector getPKCS8Keys (byte[] password)
		throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
    {
		// Returns the contents of every bag of this type, in bag order.
		Vector sbs = getSafeBagsByType ("1.2.840.113549.1.12.10.1.2", password);
        if (sbs == null || sbs.size() == 0) return null;


    	// get all keys
    	Vector v = null;
		SafeBag sb;

    	for (int i =0 ; i<sbs.size(); i++ ) {
			sb = (SafeBag)sbs.elementAt(i);
			if (v == null) v = new Vector();
			v.addElement (sb.bagContent.toByteArray());
		}

    	return v;
     }

    /**
     * Returns ALL private keys from the decoded PFX structure.
     * @param  password a password string
     * @return Vector containing the encoded keys, or null if there are none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public Vector getPrivateKeys(byte[] password)
		throws CodingException, CipherException, KeyException, NoSuchAlgorithmException
    {

        Vector sbs = getSafeBagsByType ("1.2.840.113549.1.12.10.1.1", password);
        if (sbs == null || sbs.size() <= 0) return null;


    	// get all keys
    	Vector v = null;
		SafeBag sb;

    	for (int i=0; i<sbs.size(); i++ ) {
			sb = (SafeBag)sbs.elementAt(i);
			if (v == null) v = new Vector();
			v.addElement (sb.bagContent.toByteArray());
		}

    	return v;
    }

    /**
     * extend salt source to a multiple of v bytes
     */
    static byte[] getS (byte[] salt)
    {
        if (salt == null) return null;

        // Same rounding as getP. A 20-byte salt becomes 64 bytes: three copies, then its first 4
        // bytes.
        byte[] S = new byte[(salt.length + v - 1)/v*v];
        int repeat = S.length / salt.length;
        for (int i=0; i<repeat; i++)
            System.arraycopy(salt, 0, S, i*salt.length, salt.length);

        int remaining = S.length - repeat*salt.length;
        if (remaining > 0)
            System.arraycopy(salt, 0, S, S.length-remaining, remaining);

        return S;
    }

    /**
     * Returns SafeBag objects with a certain safeBag type.
     * @param  sType the String is safeBag type object identifier
     * @param  password a password string
     * @return Vector containing the SafeBag objects or null if there are none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    private Vector getSafeBagsByType (String sType, byte[] password)
		throws CodingException, CipherException, KeyException, NoSuchAlgorithmException
    {

    	// Bags are compared by type OID only. The result is null, not an empty Vector, when none
    	// match.
    	Vector vt = getSafeContents (password);

    	if (vt == null) return null;

    	Vector sbs = null;

    	for (int i =0 ; i<vt.size(); i++ ) {
    		SafeBag sb = (SafeBag)vt.elementAt(i);
    		if ( sb.bagType.equals (sType) ) {
				if (sbs == null) sbs = new Vector();
				sbs.addElement(sb);
			}

		}

        return sbs;

    }

    /**
     * Returns the content from the decoded PFX structure stored in the
     * storage object.
     * @param  password a password string
     * @return Vector containing the SafeBag objects or null if there are none
     * @exception CodingException decoding error
	 * @exception CipherException encryption/decryption error
	 * @exception KeyException key related error
	 * @exception NoSuchAlgorithmException a certain algorithm is not supported
     */
    public Vector getSafeContents (byte[] password)
		throws CodingException, CipherException, KeyException, NoSuchAlgorithmException
		{

        // Returns null when nothing has been decoded; otherwise the bags from all safes, in order.
        if (safeCIs == null)  {
            return null;
        }

        Vector vt1 = null;
        Vector vt2;

        for (int i =0 ; i < safeCIs.size(); i++ ) {
            vt2 = handleSafe ((ContentInfo)safeCIs.elementAt(i), password);
            if (vt2 != null) {
            	if ( vt1 == null )
					vt1 = new Vector();

                for (int j =0; j <vt2.size(); j++)
                    vt1.addElement(vt2.elementAt(j));
            }
         }

    	return vt1;
    }

   /**
     * Process contents.
     */
    private Vector handleSafe(ContentInfo aCI, byte[] password)
		throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
	{

    	// Data safes are parsed directly; encrypted safes are first decrypted with the password.
    	// Enveloped and other content types give null, and their bags are skipped.
    	Vector vt = null;

	 	if ( aCI.isEncryptedData() ) {
            EncryptedContentInfo eCI =  (new EncryptedData(aCI.getContentBER())).
                          encryptedContentInfo;

            // The decrypted bytes must be a SEQUENCE of SafeBags. A wrong password shows up as a
            // cipher or parse exception here.
            vt = BER.parse(PBDecrypt (eCI.getEncryptedContent(), password,
                               eCI.contentEncryptionAlgorithm)).berObjs;

		    if ( vt == null ) return null;  	// empty content

    		Vector v = new Vector();

		    for (int j =0 ; j < vt.size(); j++ )
        		v.addElement( new SafeBag ((BER)vt.elementAt(j)));

        	vt = v;
	    }
	    else if (aCI.isData()) {

			vt = BER.parse(getContentInfoData(aCI)).berObjs;
			if ( vt == null ) return null;

			Vector v = new Vector();
			for (int j =0 ; j < vt.size(); j++ )
        		v.addElement( new SafeBag ((BER)vt.elementAt(j)));

        	vt = v;

	    }
	    else if ( aCI.isEnvelopedData()) {
			System.out.println("The public key encryption mode is not supported yet!");
		}

		return vt;
	}

	/**
	 * Checks if this PFX object is in password mode.
	 * @return true if the PFX object is in password mode
	 */
	 public boolean isPasswordMode()
	 {
	 	// authSafes must be set, by decode, protect or authenticate.
	 	return authSafes.isData();
	 }

	/**
	 * Checks if this PFX object is in public key mode.
	 * @return true if the PFX object is in public key mode
	 */
	 public boolean isPublicKeyMode()
	 {
	 	return authSafes.isSignedData();
	 }

    /**
     * Encrypts and authenticates the PFX contents.
     * @param  algid Encryption algorithm object identifier
     * @param  password a password string
     * @exception NoSuchAlgorithmException if a certain algorithm is not supported
     * @exception KeyException key encoding error
	 * @exception CipherException unable to initialize encryption
	 * @exception CodingException decoding error
     */
    public void protect(String algid, byte[] password)
     	throws CodingException, KeyException,
                CipherException, NoSuchAlgorithmException
    {

		// Serialises every added SafeBag into a single SEQUENCE, encrypts it under algid with a
		// new random 20-byte salt and 2048 iterations, and installs the result as authSafes.
		// safeContents must be non-null, i.e. at least one add method has run.
		byte[] C;
		int c = 2048;

        String dAlg = "SHA-1";

		// build authSafes if available
    	BER berH = new BER(BER.SEQUENCE);

		for (int i=0; i< safeContents.size(); i++)
            berH.add( ((SafeBag)safeContents.elementAt(i)).encode());

        BER berSafContent = berH;

        // gen 160-bit salt
		byte[] salt = new byte[20];

        Crypto.initRandom().nextBytes(salt);

        byte[] encB = berSafContent.toByteArray();

        // The same salt and count are written into the PBEParameter below. Decryption re-derives
        // key and IV from them, so they must match exactly.
        C = PFX.PBEncrypt(encB, dAlg, algid, password, salt, c);


	    PBEParameter pbeP = new PBEParameter(salt, c);
	    AlgorithmIdentifier encAI = new AlgorithmIdentifier();
	    encAI.setOID(algid);
    	encAI.setParams(pbeP.encode());

    	EncryptedContentInfo  encCI = new EncryptedContentInfo();
    	encCI.contentType = "1.2.840.113549.1.7.1";
    	encCI.contentEncryptionAlgorithm = (encAI);
	    encCI.appendEncryptedContent(C);

    	EncryptedData encD = new EncryptedData();
    	encD.encryptedContentInfo = encCI;

    	ContentInfo cI =
				 new ContentInfo("1.2.840.113549.1.7.6", encD.encode());

        berSafContent = new BER(BER.SEQUENCE);
		berSafContent.add (cI.encode());

    	// authSafes is now set, so the authenticate call below skips its own build step and only
    	// computes the MAC over this encrypted content.
    	authSafes = new ContentInfo("1.2.840.113549.1.7.1",
									BER.newOctetString(berSafContent.toByteArray()));

        // authenticate
        authenticate (password);

    }

    public String toString ()
    {
    	return toString(0);
    }

    /**
     * Returns PFX content.
     * @indent an integer speciying number of levels to indent
     * @output the String containing PFX content
     */
    public String toString (int indent)
	{
    	String lt = System.getProperty("line.separator");
    	// Two spaces per indent level.
    	int n = indent + indent;
    	char[] cc = new char[n];
    	for (int i=0; i<n; i++)	cc[i] = ' ';
    	String sp = new String(cc);

    	StringBuffer s = new StringBuffer();

    	s.append(sp + "PFX {").append(lt);

		// version
		if (version != null) {
			s.append(sp).append("  version: ");
			s.append(version.toString()).append(lt);
		}

		if ( authSafes != null ) {
			s.append(sp).append("  ContentInfo(authSafes): {").append(lt);

			String oid;
			s.append(sp).append("    contentType: ");
			oid = authSafes.getContentType();
			String ownName = (String)ContentInfo.id2name.get(oid);
			if (ownName == null) ownName = oid;
			s.append(ownName).append(lt);

			Vector vt = safeCIs;
			s.append(sp).append("    AuthenticatedSafes: {").append(lt);

			for (int i=0; vt != null && i<vt.size(); i++)
				s.append ( ((ContentInfo)vt.elementAt(i)).toString(indent+3) );

			s.append(sp).append("    }").append(lt);
			s.append(sp).append("  }").append(lt);
		}

		if (macData != null)
			s.append(macData.toString(indent+1));

    	s.append(sp + "}").append(lt);

    	return s.toString();

    }

    /**
    * Checks PFX integrity.
    * @param password the password string
    * @exception NoSuchAlgorithmException SHA-1 was not supported
    **/
    public boolean verify(byte[] password)
    	throws NoSuchAlgorithmException
    {
    	// macData and authSafes must both be set; the check runs over the same bytes authenticate
    	// used.
    	byte[] cont = getContentInfoData(authSafes);
		return macData.verify (password, cont);
    }
}
