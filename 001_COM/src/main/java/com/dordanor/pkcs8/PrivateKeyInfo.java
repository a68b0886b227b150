/*
 * Represents a PKCS#8 private key as a version, an algorithm identifier, the key as parsed BER and
 * optional attributes, and exposes it as a java.security.PrivateKey. decode and encode map these
 * fields to and from the SEQUENCE, and the key's OCTET STRING is parsed as BER in turn. write
 * encodes the whole structure, encrypts it under a password through PFX.PBEncrypt and wraps the
 * result in EncryptedPrivateKeyInfo. read reverses this by choosing the decryption from the
 * algorithm OID and then decoding the plaintext into this same object.
 */
package com.dordanor.pkcs8;

import com.dordanor.asn.BER;
import com.dordanor.asn.BERInputStream;
import com.dordanor.asn.BEROutputStream;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs12.PFX;
import com.dordanor.pkcs5.PKCS5;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PKCS#8 private key information.
 *
 *   PrivateKeyInfo ::= SEQUENCE {
 *     version Version,
 *     privateKeyAlgorithm  PrivateKeyAlgorithmIdentifier,
 *     privateKey PrivateKey,
 *     attributes [0] IMPLICIT Attributes
 *	}
 *
 */
public class PrivateKeyInfo implements PrivateKey {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    /**
     * Defaults to 0, and only decode replaces it.
     */
    public BigInteger version = BigInteger.valueOf(0L);

    public AlgorithmIdentifier privateKeyAlgorithm;

    /**
     * Kept as parsed BER, and encode writes its bytes back inside an OCTET STRING.
     */
    public BER privateKey;

    /**
     * Null means no [0] attributes element is written.
     */
    public Vector attributes;

    public PrivateKeyInfo() {
        attributes = null;
    }

    public PrivateKeyInfo(BER ber) throws CodingException {
	attributes = null;
	this.decode(ber);
    }

    public PrivateKeyInfo (AlgorithmIdentifier privateKeyAlgorithm, BER privateKey) {
        this.privateKeyAlgorithm = privateKeyAlgorithm;
        this.privateKey = privateKey;
    }

    public PrivateKeyInfo(InputStream is) throws CodingException, IOException {
        BER ber = BER.parse(is);
        this.decode(ber);
    }

    /**
     * The algorithm is built from a name and the raw key bytes must parse as BER, while the
     * version stays 0.
     */
    public PrivateKeyInfo(String privateKeyFormat, byte[] privateKeyBits) throws CodingException {
        privateKeyAlgorithm = new AlgorithmIdentifier(privateKeyFormat);
        privateKey = BER.parse(privateKeyBits);
    }

    public PrivateKeyInfo(byte[] key) throws CodingException {
        BER keyInfo = BER.parse(key);
	this.decode(keyInfo);
    }

    /**
     * Creating the vector on first use makes encode start emitting the [0] element.
     */
    public void addAttribute(Attribute attr) {
	if(attributes == null) {
	    attributes = new Vector();
	}
	attributes.addElement(attr);
    }

    public void decode (BER ber) throws CodingException {
	ber.assert_(BER.SEQUENCE);

	Enumeration berObjs = ber.berObjs.elements();
	BER intObj, seqObj, octetObj;

	// The first three elements are read unconditionally, so a shorter sequence makes nextElement
	// throw NoSuchElementException.
	intObj = (BER) berObjs.nextElement();
	seqObj = (BER) berObjs.nextElement();
	octetObj = (BER) berObjs.nextElement();

	intObj.assert_(2);
	// Tag 2 is INTEGER, and its content bytes are read as a two's-complement big-endian value.
	version = new BigInteger(intObj.data);

	privateKeyAlgorithm = new AlgorithmIdentifier(seqObj);

	octetObj.assert_(4);
	// The key octets must themselves be valid BER, or decoding fails here.
	privateKey = BER.parse(octetObj.data);

	// With no fourth element the attributes keep their previous value, which matters when read
	// decodes into an object that already has attributes.
	if(ber.berObjs.size() == 3) return;

	if(!berObjs.hasMoreElements()) return;
	BER attrsObj = (BER) berObjs.nextElement();
	// A fourth element is accepted only as a constructed context-specific [0], and anything else
	// is ignored without error.
	if(attrsObj == null
	   || attrsObj.getTagClass() != BER.CONTEXT
	   || !attrsObj.isConstructed() 
	   || attrsObj.getTagID()  != 0
	   ) return;

	attributes = new Vector();

	for (int i = 0; i < attrsObj.berObjs.size(); i++) {
	    attributes.addElement(new Attribute((BER) attrsObj.berObjs.elementAt(i)));
	}
	
	BER nextObj = berObjs.hasMoreElements() ? (BER) berObjs.nextElement() : null;
    }

    public BER encode() throws CodingException {
        BER ber = new BER(BER.SEQUENCE);
        
        // version
        ber.add(BER.newInteger(version));
        
        // privateKeyAlgorithm
        ber.add(privateKeyAlgorithm.encode());
        
        // privateKey
        ber.add(BER.newOctetString(privateKey.toByteArray()));

	// optional attributes
	if(attributes != null) {
	    // Wraps the attributes in a constructed context tag 0, the form decode accepts, and an
	    // empty vector still writes an empty [0].
	    BER attrSet = new BER(BER.CONTEXT, true, 0);
	    for (int i = 0; i < attributes.size(); i++) {
		attrSet.add(((Attribute) attributes.elementAt(i)).encode());
	    }
	    ber.add(attrSet);
	} 

        return ber;
    }
    
    /**
     * Encrypt a PKCS8 format private key with pbeWithSHAAnd3-KeyTripleDES-CBC of PKCS #12.
     */
    protected EncryptedPrivateKeyInfo encrypt(byte[] passwd)
	throws KeyException, NoSuchAlgorithmException,
	       IOException, CodingException, CipherException {
	    
	// The PKCS5 object is used here only to carry the iteration count and salt into the algorithm
	// parameters, while PFX.PBEncrypt does the encryption.
	PKCS5 p = new PKCS5();

        // PBE and encryption default settings.
        p.setCount(2048);
        // A fresh 8-byte random salt on each call makes repeated encryptions of the same key
        // differ.
        byte[] salt = new byte[8];
        Crypto.initRandom().nextBytes(salt);
        p.setSalt(salt);


        // Encrypt private key
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        // This OID is one of those that read sends to PFX.PBDecrypt, so output from write can be
        // read back.
        ai.setOID("1.2.840.113549.1.12.1.3");
        ai.setParams(p.getParam());

	// BER --> byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The plaintext is this object's own encoding, attributes included.
        encode().write(new BEROutputStream(baos));
        byte[] b = baos.toByteArray();
        // The password goes through PFX.asc2unicode exactly as in read, and the salt and count
        // match the parameters stored in ai.
        byte[] encryptedKey = PFX.PBEncrypt(b, "SHA-1", ai.getOID(), PFX.asc2unicode(passwd), salt, p.getCount());

        // Compose EncryptedPrivateKeyInfo.
        EncryptedPrivateKeyInfo pki = new EncryptedPrivateKeyInfo(ai, encryptedKey);

	return pki;
    }

    /* === java.security.PrivateKey === */

    /**
     * getAlgorithm
     */
    public String getAlgorithm() {
	return privateKeyAlgorithm.getName();
    }

    /**
     * getEncoded
     */
    public byte[] getEncoded() {
	// Callers get null instead of an exception when encoding fails, for example when no privateKey
	// is set.
	try {
	    return encode().toByteArray();
	} catch (CodingException e) {
	    return null;
	}
    }

    /**
     * getFormat 
     * @returns a name of the encoding format PKCS#8
     */
    public String getFormat() {
	return "PKCS#8";
    }



    public void read(InputStream is, byte[] passwd) throws
	NoSuchAlgorithmException, IOException, KeyException,
	CipherException, CodingException  {

	// InputStream --> PrivateKeyInfo
        BER ber = new BERInputStream(is).readBER();
        // Exactly one BER object is read from the stream, and it must be an
        // EncryptedPrivateKeyInfo.
        EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(ber);

        byte[] encryptedData = epki.encryptedData;
        byte[] decrypted = null;

        // The decryption path is chosen by exact string comparison of the OID.
        String alg = epki.encryptionAlgorithm.getOID();

	// PKCS#5 OIDs
        if (alg.equals("1.2.840.113549.1.5.1")) {
            PKCS5 p = new PKCS5();
            p.setPassword(passwd);
            p.setParam(epki.encryptionAlgorithm.getParams());

	    // This OID branch derives the key with MD2 and decrypts with 64-bit DES in CBC mode with
	    // PKCS5 padding, using the salt and count taken from the parameters.
	    p.setDigestAlg("MD2");
	    p.setEncryptionAlg(
		"DES/CBC/" + Crypto.PKCS5Padding);
	    p.setKeySize(64);

            decrypted = p.decrypt(encryptedData);
        } else if (alg.equals("1.2.840.113549.1.5.3")) {

            PKCS5 p = new PKCS5();
            p.setPassword(passwd);
            p.setParam(epki.encryptionAlgorithm.getParams());

	    // This branch differs from the previous one only in its MD5 digest.
	    p.setDigestAlg("MD5");
	    p.setEncryptionAlg(
		"DES/CBC/" + Crypto.PKCS5Padding);
	    p.setKeySize(64);

            decrypted = p.decrypt(encryptedData);

        } else if (
	    alg.equals("1.2.840.113549.1.12.1.1") ||
	    alg.equals("1.2.840.113549.1.12.1.2") ||
	    alg.equals("1.2.840.113549.1.12.1.3") ||
	    alg.equals("1.2.840.113549.1.12.1.4") ||
	    alg.equals("1.2.840.113549.1.12.1.5") ||
	    alg.equals("1.2.840.113549.1.12.1.6") ) {

            // These OIDs go to PFX.PBDecrypt, which receives the whole algorithm identifier with
            // its parameters.
            decrypted = PFX.PBDecrypt(encryptedData, PFX.asc2unicode(passwd),
		    epki.encryptionAlgorithm);

        } else {
            // Any other OID is reported by its dotted string.
            throw new NoSuchAlgorithmException(alg);
        }

	ByteArrayInputStream bais = new ByteArrayInputStream(decrypted);
	BER pkcs8 = new BERInputStream(bais).readBER();

	// Decoding overwrites version, algorithm and key, but attributes only when the plaintext
	// carries them.
	this.decode(pkcs8);
    }

    /**
     * Format content. The privateKey and attributes are not shown.
     */
    public String toString() {

	// The privateKeyAlgorithm is printed through its own toString.
	StringBuffer sb = new StringBuffer();
	sb.append("PrivateKeyInfo:: {\n");
	sb.append("  version: " + version + "\n");
	sb.append("  privateKeyAlgorithm: " +
	    privateKeyAlgorithm + "\n");
	sb.append("}");

	return sb.toString();
    }
    
    public void write(OutputStream os, byte[] passwd)
	throws KeyException, CipherException, NoSuchAlgorithmException,
	IOException, CodingException {

        // Each call encrypts with a new random salt.
        EncryptedPrivateKeyInfo epki = encrypt(passwd);
        epki.encode().write(new BEROutputStream(os));
    }
}
