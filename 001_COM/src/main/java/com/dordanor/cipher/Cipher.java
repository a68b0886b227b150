package com.dordanor.cipher;

/**
 * Defines the operations that a generic cipher must implement.
 */
public abstract class Cipher {

    //-----------------------------------------------------------------------[ Cipher ]----
    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";

    //------------------------------------------------------------------------[ decrypt ]----
    /**
     * Decrypts the data residing in the cipher buffer and stores the
     * data in the clear buffer.
     *
     * @param cipherBuffer contains the encrypted data
     * @param clearBuffer the output buffer containing the clear data
     */
    public abstract void decrypt(byte[] cipherBuffer, byte[] clearBuffer)
            throws CipherException;

    //-------------------------------------------------------------------------[ encrypt ]----
    /**
     * Encrypts the data residing in the clear buffer and stores the
     * data in the cipher buffer.
     *
     * @param clearBuffer contains the unencrypted data
     * @param cipherBuffer the buffer that will contain the encrypted data
     */
    public abstract void encrypt(byte[] clearBuffer, byte[] cipherBuffer)
            throws CipherException;

    //------------------------------------------------------------------------[ getAlgorithm ]----
    /**
     * Returns a string representation of the algorithm name of this cipher
     */
    public abstract String getAlgorithm();
}
