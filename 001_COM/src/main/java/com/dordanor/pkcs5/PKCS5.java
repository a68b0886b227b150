package com.dordanor.pkcs5;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cipher.Crypto;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
  * Password Based Encryption as in PKCS #5 v1.5.
  * 
  * <pre>
  *  PBEParameter ::= SEQUENCE {
  *     salt OCTET STRING,
  *     iterationCount INTEGER
  *  } 
  * </pre>
  * 
  * The key and IV are derived by iterating the digest over the password and salt.
  *
  * The default cipher algorithm is "DES/CBC/PKCS5Padding".
  * The default digest algorithm is MD5.
  * The default key data size in bits is 64.
  * */
public class PKCS5 {
    private static final String cp = "Sample toolkit, copyright, 1998, Sample Corp";

    byte[ ] passwd;
    byte[ ] salt;
    int     count;
    String  mdAlgName = "MD5"; // default
    String  encAlgName = "DES/CBC/"+Crypto.PKCS5Padding;
    int     keySize = 64;
    int     blockSize = 8; // (8 bytes or 64 bits) for DES

    public PKCS5() {
    }

    public PKCS5(byte[ ] passwd, byte[ ] salt, int count) {
	this.passwd = passwd;
	this.salt = salt;
	this.count = count;
    }

    /** The default decryption algorithm is DES/CBC/PKCS5Padding. */
    public byte[ ] decrypt(byte[ ] encrypted) 
	throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
    {
	MessageDigest md = MessageDigest.getInstance(mdAlgName);
	md.update(passwd);
	md.update(salt);

	byte[] digest = md.digest();
	for (int i = 0; i < count-1; i++) {
	    md.update(digest);
	    digest = md.digest();
	}
	byte[] keyData = new byte[keySize/8];
	byte[] ivData = new byte[blockSize];
	System.arraycopy(digest, 0, keyData, 0, keyData.length);
	System.arraycopy(digest, digest.length-blockSize, ivData, 0, blockSize);
	return Crypto.symmetricDecrypt(encrypted, encAlgName, keyData, ivData);
    }

    public byte[ ] encrypt(byte[ ] data) 
	throws CodingException, KeyException, CipherException, NoSuchAlgorithmException
    {
	MessageDigest md = MessageDigest.getInstance(mdAlgName);
	md.update(passwd);
	md.update(salt);

	byte[] digest = md.digest();
	for (int i = 0; i < count-1; i++) {
	    md.update(digest);
	    digest = md.digest();
	}
	byte[] keyData = new byte[keySize/8];
	byte[] ivData = new byte[blockSize];
	System.arraycopy(digest, 0, keyData, 0, keyData.length);
	System.arraycopy(digest, digest.length-blockSize, ivData, 0, blockSize);

	return Crypto.symmetricEncrypt(data, encAlgName, keyData, ivData);
    }

    public int getCount() {
	return count;
    }

    public BER getParam() throws CodingException {
	PBEParameter x = new PBEParameter();
	x.salt = getSalt();
	x.iterationCount = BigInteger.valueOf(getCount());
	return x.encode();
    }

    public byte[ ] getPassword() {
	return passwd;
    }

    public byte[ ] getSalt() {
	return salt;
    }

    public void setCount(int count) {
	this.count = count;
    }

    public void setDigestAlg(String algName) {
	this.mdAlgName = algName;
    }

    public void setEncryptionAlg(String algName) {
	this.encAlgName = algName;
    }

    public void setKeySize(int keySize) {
	this.keySize = keySize;
    }

    public void setParam(BER b) throws CodingException {
	setParam(new PBEParameter(b));
    }

    void setParam(PBEParameter p) {
	this.salt = p.salt;
	this.count = p.iterationCount.intValue();
    }

    /**
     * Set the password 
     */	 
    public void setPassword(byte[ ] passwd) {
	this.passwd = passwd;
    }

    /**
     * Set the salt
     */
    public void setSalt(byte[ ] salt) {
	this.salt = salt;
    }
    

}
