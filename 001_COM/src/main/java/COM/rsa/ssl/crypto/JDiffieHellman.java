package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_KeyAgree;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_Parameters;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.ssl.impl.DiffieHellman;
import COM.rsa.ssl.impl.SSLException;

import java.security.SecureRandom;

class JDiffieHellman implements DiffieHellman {
	private JSAFE_KeyPair dhKeyPair;
	private JSAFE_KeyAgree dhKeyAgree;
	private SecureRandom random;
	private byte[] myValue;
	private byte[] theirValue;

	public JDiffieHellman(int strength, SecureRandom random,
			String deviceName) throws SSLException {
		this.random = random; 
		try{
			// Create a JSAFE_KeyPair object for key pair generation.
			dhKeyPair = JSAFE_KeyPair.getInstance("DH", deviceName); 
			// Create a JSAFE_Parameters object for DH parameter generation.
			JSAFE_Parameters dhPar =
			  JSAFE_Parameters.getInstance("DH", deviceName);
			// The DH private value is to be a maximum of 160 bits,
			// hence length = 160 in the call below.
			// Generate DH Parameters, then key pair.
			dhPar.generateInit(new int[] {strength << 3, 160}, random); // strength specified in bytes
			dhPar.generate();
			dhKeyPair.generateInit(dhPar, null, random);
			dhKeyPair.generate();

			// Each party sends to the other:
			// - the public value y (computed above)
			// - the global parameters (p and g).
			myValue = dhKeyPair.getPublicKey().getKeyData("DHPublicValue")[0];

			// Compute the shared key on this side.
			JSAFE_Parameters dhP = JSAFE_Parameters.getInstance("DH", deviceName);
			byte [][] params = dhKeyPair.getPublicKey().getKeyData();
			byte parms [][] = new byte [3][];

			parms[0] = params[0];  // p
			parms[1] = params[1];  // g
			parms[2] = params[2];  // l
			dhP.setParameterData(parms);

			dhKeyAgree = JSAFE_KeyAgree.getInstance("DH", deviceName);
			dhKeyAgree.keyAgreeInit(dhP, random);
			myValue = dhKeyAgree.keyAgreePhase1();
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public JDiffieHellman(byte[] p, byte[] g, byte[] gx, SecureRandom random,
		String deviceName) throws SSLException {
		this.random = random;
		this.theirValue = gx;
		try{
			// Create a JSAFE_KeyPair object for key pair generation.
			dhKeyPair = JSAFE_KeyPair.getInstance("DH", deviceName); 

			byte  []l = new byte [4];
			int              lng = (p.length << 3);
			lng-= 8;
			l[0]=(byte)((lng >> 24) & 0xff);
			l[1]=(byte)((lng >> 16) & 0xff);
			l[2]=(byte)((lng >> 8) & 0xff);
			l[3]=(byte)((lng & 0xff));

			// Create a JSAFE_Parameters object holding the given DH parameters.
			JSAFE_Parameters dhPar = JSAFE_Parameters.getInstance("DH", deviceName);
	   	   	byte    parms[][] = new byte[3][];

			parms[0] = p;
			parms[1] = g;
			parms[2] = l;
			dhPar.setParameterData(parms);

			dhKeyAgree = JSAFE_KeyAgree.getInstance("DH", deviceName);
			dhKeyAgree.keyAgreeInit(dhPar, random);
			myValue = dhKeyAgree.keyAgreePhase1();

			// when done, create the publicKey & privateKey
			JSAFE_PublicKey publicKey = JSAFE_PublicKey.getInstance("DH",deviceName);
			JSAFE_PrivateKey privateKey = JSAFE_PrivateKey.getInstance("DH",deviceName);

			byte [][]key = new byte [4][];
			key[0] = p;
			key[1] = g;
			key[2] = l;
			key[3] = dhKeyAgree.getPrivateValue();
			privateKey.setKeyData(key); // the private key with the private value
			key[3] = gx;
			publicKey.setKeyData(key); // the public key with the peer's public value

			// Store both keys in the DH key pair
			dhKeyPair.setKeys(publicKey,privateKey);

		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public int getStrength() throws SSLException {
		try {
		   return (dhKeyPair.getPublicKey().getKeyData("DHPublicKey")[0].length << 3);
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public byte[] getPrime() throws SSLException {
		try {
		   return dhKeyPair.getPublicKey().getKeyData("DHPublicKey")[0];
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public byte[] getBase() throws SSLException {
		try {
		   return dhKeyPair.getPublicKey().getKeyData("DHPublicKey")[1];
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public byte[] generateKeyPair() throws SSLException { 
		try {
		   return myValue;
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
	public byte[] deriveKey() throws SSLException {
		return deriveKey(theirValue);
	}
	public byte[] deriveKey(byte[] publicValue) throws SSLException {
		try {
		   if(dhKeyAgree == null) dhKeyAgree = JSAFE_KeyAgree.getInstance("DH",
			dhKeyPair.getDevice());
		   return dhKeyAgree.keyAgreePhase2(publicValue, 0,publicValue.length);
		}
		catch (Exception e) { throw new SSLException("Fatal JCRYPTO exception.",e); }
	}
}
