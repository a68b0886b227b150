/*
 * Holds the PKCS #12 MAC record: a DigestInfo carrying the HMAC value, the salt, and the iteration
 * count. The instance authenticate fills all three fields, and verify recomputes the HMAC from
 * them, so an authenticated or decoded instance is needed before verify or encode. The static
 * authenticate does the key derivation and HMAC for both, while decode and encode move the fields
 * to and from a BER SEQUENCE.
 */
package com.dordanor.pkcs12;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;
import com.dordanor.cipher.HMAC;
import com.dordanor.pkcs5.PBEParameter;
import com.dordanor.pkcs7.DigestInfo;
import com.dordanor.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * Defined in PKCS #12.
 *
 *  The <code>MacData</code> specified MAC information.
 *  <pre>
 *
 *  MacData ::= SEQUENCE {
 *     mac            DigestInfo,   -- described in <[PKCS #7]>
 *     macSalt        OCTET STRING,
 *     IterationCount INTEGER DEFAULT 1
 *     -- Note: the default is for historical reasons and its use is
 *     -- deprecated.        
 *  }
 *  
 *   </pre>
 */
public class MacData {
    private static final String cp = "Sample toolkit, copyright, 1998, Sample Corp";

    public DigestInfo mac = null;
    public byte[] macSalt = null;
    /**
     * Starts at 1, as the ASN.1 DEFAULT says, and keeps that value when decode finds no third
     * element.
     */
    public BigInteger macIterationCount = BigInteger.valueOf(1);

    public MacData() {
    }

    public MacData(BER b) throws CodingException {
	decode(b);
    }

    public MacData(InputStream in) throws IOException, CodingException {
	decode(in);
    }

    /**
     * Create a MAC with SHA-1, using a fresh random salt and 2048 iterations.
     */
    public void authenticate(byte[] password, byte[] data) 
	throws NoSuchAlgorithmException, CodingException 
    {
	String hashAlg = "SHA-1";
	// A new 20-byte salt is drawn on every call, so two calls over the same data give different
	// MAC values.
	macSalt = new byte[20];
	Crypto.initRandom().nextBytes(macSalt);
	macIterationCount = BigInteger.valueOf(2048);

	byte[] digest = authenticate(password, data, hashAlg, macSalt, 
				     macIterationCount.intValue());

	// The salt and count are also placed in the algorithm parameters, besides the separate fields
	// that encode writes.
	PBEParameter pbe = new PBEParameter(macSalt, macIterationCount.intValue());
	AlgorithmIdentifier algID = new AlgorithmIdentifier(hashAlg);
	algID.setParams(pbe.encode());
	mac = new DigestInfo(algID, digest);
    }

    /**
     * Compute the HMAC value with a key derived from the password and salt.
     */
    public static byte[] authenticate(byte[] password, byte[] data, 
				      String hashAlg, byte[] salt, int iterationCount) 
	throws NoSuchAlgorithmException 
    {

	// ID 3 selects key material for MAC
	byte[] key = PFX.getKey((byte) 3, hashAlg, password, salt, iterationCount, 20*8);

	// The 160-bit key from PFX.getKey, using ID 3 for MAC material, keys an HMAC over a new digest
	// instance of hashAlg; an unknown name fails with NoSuchAlgorithmException.
	HMAC hmac = new HMAC();
	hmac.setDigest(MessageDigest.getInstance(hashAlg));
	return hmac.authenticate(key, data);
    }

    public void decode(BER b) throws CodingException {
	b.assert_(BER.SEQUENCE); // SEQUENCE
	Enumeration content = b.berObjs.elements();
	BER newBER = null;

	// Each element is taken in position order: a missing one returns early and leaves that field
	// and the later ones at their earlier values.
	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	mac = new DigestInfo(newBER);
	
	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	newBER.assert_(4); // OCTET STRING
	macSalt = newBER.data;
	
	if (!content.hasMoreElements()) return;
	newBER = (BER) content.nextElement();
	newBER.assert_(2); // INTEGER
	// The INTEGER content bytes are read as a signed big-endian value.
	macIterationCount = new BigInteger(newBER.data);
    }
   
    public void decode(InputStream in) throws IOException, CodingException {
	BER b = BER.parse(in);
	decode(b);
    }

    public BER encode() throws CodingException {
	BER b = new BER(BER.SEQUENCE); // SEQUENCE
	// mac and macSalt must be set first; the count is written even when it equals the default 1.
	b.add(mac.encode());
	b.add(BER.newOctetString(macSalt));
	b.add(BER.newInteger(macIterationCount));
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
	int i = 0;
	// Each nesting level adds two spaces, so n of 1 gives a two-space indent.
	int indentAmount = (n+n);
	StringBuffer s = new StringBuffer();
	char[] c = new char[indentAmount];
	for (i = 0; i < indentAmount; i++) {  c[i] = ' '; }
	String indent = new String(c);

	s.append(indent+"MacData {\n");
	if (mac != null) {
	    s.append(mac.toString(n+1));
	}
	if (macSalt != null) {
	    // Only the salt length is printed, not its bytes.
	    s.append(indent).append("  macSalt: ");
	    if (macSalt != null) {
		s.append("(").append(macSalt.length);
		s.append(" bytes)\n");
	    }
	}
	if (macIterationCount != null) {
	    s.append(indent).append("  macIterationCount: ");
	    s.append(macIterationCount).append("\n");
	}
	s.append(indent+"}\n");
	return s.toString();
    }

    public boolean verify(byte[] password, byte[] data) throws NoSuchAlgorithmException {
	// The HMAC is recomputed with the algorithm name stored in mac, macSalt and the count as an
	// int, then compared with the stored digest first by length and then byte by byte.
	byte[] digest = authenticate(password, data, mac.digestAlgorithm.getName(), 
				     macSalt, macIterationCount.intValue());
	if (digest.length != mac.digest.length) {
	    return false;
	}
	for (int i = 0; i < digest.length; i++) {
	    if (digest[i] != mac.digest[i]) return false;
	}
	return true;
    }

}
