/*
 * Declares a padding scheme: a name, plus pad and unpad methods for data at a block size, each
 * able to throw CipherException.
 */
package com.dordanor.cipher;

public abstract class Padding {
	private static final String cp = "JKIX, copyright, 1998, ACME";

	public abstract String algName();

	public abstract byte[] pad(byte[] data, int blockSize)
		throws CipherException;

	public abstract byte[] unpad(byte[] data)
		throws CipherException;
}
