package COM.rsa.ssl.impl;

/**
 * This interface encrypts and decrypts data. Depending on
 * the cipher type, the Initialization Vector (IV) provided may or may not be used.
 *
 */
public interface BulkCipher
{

    /**
     * Initializes the BulkCipher for encryption.
     *
     * @param key The key to use in future encryption.
     * 
     * @param initializationVector The particular block of data to initialize
     * with, if it ends up being used.
     *
     * @exception SSLException if an error occurs.
     */
    public void initEncrypt(byte[] key, byte[] initializationVector)
    throws SSLException;
    
    
    /**
     * Initializes the BulkCipher for decryption.
     *
     * @param key The key to use in future decryption.
     * 
     * @param initializationVector The particular block of data to initialize
     * with, if it ends up being used.
     *
     * @exception SSLException if an error occurs.
     */
    public void initDecrypt(byte[] key, byte[] initializationVector)
    throws SSLException;
    
    
    /**
     * Encrypts data. Can be called multiple times.
     *
     * @param data The data to be encrypted.
     * 
     * @return A buffer containing the encrypted data.
     * 
     * @exception SSLException if an error occurs.
     */
    public byte[] encrypt(byte[] data)
    throws SSLException;
    
    
    /**
     * Decrypts data. Can be called multiple times.
     *
     * @param data The data to be decrypted.
     * 
     * @return A buffer containing the decrypted data.
     * 
     * @exception SSLException if an error occurs.
     */
    public byte[] decrypt(byte[] data)
    throws SSLException;
    
}
