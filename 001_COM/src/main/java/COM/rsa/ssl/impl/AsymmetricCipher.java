package COM.rsa.ssl.impl;

/**
 * An interface to perform asymmetric encryption.
 */
public interface AsymmetricCipher
{

    /**
     * Encrypts data.
     *
     * @param data Data to be encrypted.
     * 
     * @return A buffer containing the encrypted data.
     * 
     * @exception SSLException if an error occurs.
     */
    public byte[] encrypt(byte[] data)
    throws SSLException;
    
    
    /**
     * Decrypts data.
     *
     * @param data Data to be decrypted.
     * 
     * @return A buffer containing the decrypted data.
     * 
     * @exception SSLException if an error occurs.
     */
    public byte[] decrypt(byte[] data)
    throws SSLException;
    
}
