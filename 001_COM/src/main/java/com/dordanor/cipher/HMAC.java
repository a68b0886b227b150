/*
 * Computes HMAC tags with a caller-supplied MessageDigest, treating the block size as 64 bytes.
 * setKey builds the inner and outer padded keys and primes the digest with the inner one. update
 * feeds message bytes into the digest. authenticate finishes the inner hash, hashes the outer pad
 * followed by that result, then primes the digest with the inner pad again so the next message can
 * start at once. The digest must be set before the key, and an instance handles one message at a
 * time.
 */
package com.dordanor.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class implements the HMAC keyed-hash construction over a 64 byte block digest.
 */
public class HMAC {
	private static final String cp = "JKIX, copyright, 1998, ACME";
	byte[] key;
	byte[] kipad = new byte[64];
	byte[] kopad = new byte[64];
	/**
	 * Shared running digest: setKey, update and authenticate all act on it, so data fed between
	 * calls becomes part of the current message.
	 */
	MessageDigest md;

	/**
	 * Leaves md null, so setDigest must be called before setKey or any update.
	 */
	public HMAC() {}

	public HMAC(String alg, byte[] k) throws NoSuchAlgorithmException {
		this();
		MessageDigest md = MessageDigest.getInstance(alg);
		setDigest(md);
		setKey(k);
	}

	public HMAC(MessageDigest md, byte[] k) {
		this();
		setDigest(md);
		setKey(k);
	}

	public byte[] authenticate() {
		byte[] tbh = md.digest();
		md.reset();
		md.update(kopad);
		md.update(tbh);
		byte[] mac = md.digest();
		// digest() above already reset md, so this starts the inner hash for the next message
		// under the same key.
		md.update(kipad);
		return mac;
	}

	public byte[] authenticate(byte[] results) {
		update(results);
		return authenticate();
	}

	public byte[] authenticate(byte[] k, byte[] results) {
		// setKey resets md, so any bytes fed before this call are dropped from the message.
		setKey(k);
		update(results);
		return authenticate();
	}

	public void setDigest(MessageDigest digest) {
		md = digest;
	}

	/**
	 * Example: for a 16-byte key, bytes 16..63 are zeroed, then every byte is XORed, so key byte
	 * 0x01 becomes 0x37 in kipad and 0x5d in kopad, and each zero becomes 0x36 and 0x5c.
	 */
	public void setKey(byte[] k) {
		key = k;
		byte[] K;
		if (k.length > 64) {
			// Keys longer than the block size are hashed first
			md.reset();
			K = md.digest(k);
		} else {
			K = k;
		}
		System.arraycopy(K, 0, kipad, 0, K.length);
		System.arraycopy(K, 0, kopad, 0, K.length);
		for (int i=K.length; i<64; i++) {
			kipad[i] = 0;
			kopad[i] = 0;
		}
		for (int i=0; i<64; i++) {
			kipad[i] = (byte)(kipad[i] ^ 0x36);
			kopad[i] = (byte)(kopad[i] ^ 0x5c);
		}
		// Resetting and then feeding kipad leaves the digest ready to take message bytes.
		md.reset();
		md.update(kipad);
	}

	public void update(byte b) {
		md.update(b);
	}

	public void update(byte[] b) {
		md.update(b);
	}

	public void update(byte[] b, int start, int length) {
		md.update(b, start, length);
	}
}
