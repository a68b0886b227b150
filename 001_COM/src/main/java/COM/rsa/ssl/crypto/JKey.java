/*
 * Presents a JSAFE public key, private key or key pair as one object serving the SSL layer's
 * public-key, private-key and key-pair interfaces. When only one half is given, the other half is
 * a new instance of the same algorithm and device with no key data set. Later methods test whether
 * the public half has key data to tell which half is real, then choose an RSA or DSA engine by the
 * pair's algorithm name.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_Exception;
import COM.rsa.jsafe.JSAFE_Key;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.AsymmetricCipher;
import COM.rsa.ssl.impl.JKeyPair;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.SSLException;

public class JKey implements JPublicKey, JPrivateKey, JKeyPair {
	JSAFE_KeyPair keyPair;
    String        device;

	/**
	 * Any argument that is neither a public nor a private key is cast to JSAFE_KeyPair, so another
	 * type throws ClassCastException; JSAFE errors become IllegalArgumentException carrying the
	 * error text.
	 */
	public JKey(Object key){ 
		try {
			if(key instanceof JSAFE_PublicKey) {
				device = ((JSAFE_PublicKey)key).getDevice();
				String algorithmName = ((JSAFE_PublicKey)key).getAlgorithm();
				keyPair = JSAFE_KeyPair.getInstance(algorithmName, device);
				JSAFE_PrivateKey privateKey = JSAFE_PrivateKey.getInstance(algorithmName, device);
				keyPair.setKeys((JSAFE_PublicKey)key, privateKey);
			}
			else if (key instanceof JSAFE_PrivateKey){
				device = ((JSAFE_PrivateKey)key).getDevice();
				String algorithmName = ((JSAFE_PrivateKey)key).getAlgorithm();
				keyPair = JSAFE_KeyPair.getInstance(algorithmName, device);
				JSAFE_PublicKey publicKey = JSAFE_PublicKey.getInstance(algorithmName, device);
				keyPair.setKeys(publicKey, (JSAFE_PrivateKey)key);
			}
			else{ 
				device = ((JSAFE_KeyPair)key).getDevice();
				keyPair = (JSAFE_KeyPair)key;
			}
		}
		catch(JSAFE_Exception e){ throw new IllegalArgumentException(e.toString()); };
	}
	public JSAFE_PublicKey getPublicKey(){
		return keyPair.getPublicKey();
	}
	public JSAFE_PrivateKey getPrivateKey(){
		return keyPair.getPrivateKey();
	}
		public int getStrength () throws SSLException {
			try {
				int rc = 0;
				byte [][] param = null;
				if(keyPair instanceof JSAFE_KeyPair) {
					// Empty public key data means only a private key was supplied, so the private
					// key's data is read instead.
					if (keyPair.getPublicKey().getKeyData().length==0)
						param = keyPair.getPrivateKey().getKeyData();
					else
						param = keyPair.getPublicKey().getKeyData();
				}
				else
					param = ((JSAFE_Key)keyPair).getKeyData();

				// Example: a 128-byte modulus starting with byte 0x0B gives len 1024; the loop
				// shifts 11 to 5, 2, 1, 0 in four steps, leaving bitsUsed at 4, so the result is
				// 1020 bits.
				byte[] modulus = param[0];
				int len = (modulus.length << 3);
				// count the unused leading bits of the first modulus byte
				int i = modulus[0] & 0xff;
				int bitsUsed = 8;
				while (i > 0) {
					i >>= 1;
					bitsUsed--;
				}
				len -= bitsUsed;
				return len;
			}
			catch (Exception e) { throw new AlertException("Fatal JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR); }
		}
		/**
		 * Index 0 of the public key data is read as the modulus and index 1 as the exponent; with
		 * only a private key the data is empty, the indexing throws, and that surfaces as a fatal
		 * alert.
		 */
		public byte[] getModulus () throws SSLException	{
			try {
				return keyPair.getPublicKey().getKeyData()[0];
			}
			catch (Exception e) { throw new AlertException("Fatal JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR); }
		}
		public byte[] getExponent () throws SSLException	{
			try {
				return keyPair.getPublicKey().getKeyData()[1];
			}
			catch (Exception e) { throw new AlertException("Fatal JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR); }
		}

		public AsymmetricCipher getAsymmetricCipher () throws SSLException {
			if (keyPair.getAlgorithm().equals("RSA")) {
				RSACipher cipher =  new RSACipher (GlobalRandom.prng, keyPair.getDevice());
				// A key without public data can only decrypt with the private key; otherwise the
				// cipher is set up to encrypt.
				if (keyPair.getPublicKey().getKeyData().length==0)
					cipher.initDecrypt(this);
				else
					cipher.initEncrypt(this);
				return cipher;
			}
			return null;
		}

		public JSignature getSignature () throws SSLException {
			if (keyPair.getAlgorithm().equals("RSA")){
				RSASignature signature =  new RSASignature (keyPair.getDevice());
				// Public data present means the signature verifies; otherwise it signs with the
				// private key. Algorithms other than RSA and DSA give null.
				if (keyPair.getPublicKey().getKeyData().length>0)
					signature.initVerify (this);
				else
					signature.initSign (this);

				return signature;
			}
			if (keyPair.getAlgorithm().equals("DSA")){
				DHSignature signature =  new DHSignature (keyPair.getDevice());
				if (keyPair.getPublicKey().getKeyData().length>0)
					signature.initVerify (this);
				else
					signature.initSign (this);

				return signature;
			}
			return null;
		}
	}
