package com.dordanor.cipher;

import java.security.Key;

/**
 * This class is to be used to specify secret keys for cryptographic operations.
 * No algorithm specific parameters are allowed.
 */
public class SecretKey implements Key {
	private static final String cp = "JKIX, copyright, 1998, ACME";

	String alg;
	byte[] key;

	public SecretKey() { super(); }

	public SecretKey(byte[] key, String alg) {
		super();
		this.alg = alg;
		this.key = key;
	}

	public String getAlgorithm() {
		return alg;
	}

	/**
	 * The encoded form is the raw secret
	 */
	public byte[] getEncoded() {
		return key;
	}

	public String getFormat() {
		return "RAW";
	}
}
