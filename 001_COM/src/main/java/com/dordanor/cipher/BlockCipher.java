package com.dordanor.cipher;

/**
 * Defines the operations that a block cipher must implement.  This class
 * is a subclass of SymmetricCipher.
 *
 * <pre>
 * DESCRIPTION
 * -----------
 * A block cipher is a cipher that works on sets of data
 * instead of using the stream approach.
 * </pre>
 *
 */
public abstract class BlockCipher extends SymmetricCipher {

    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";

    //-------------------------------------------------------------------[ BlockCipher ]----
    /** The size in bytes of the block */
    protected int blocksize;

    //--------------------------------------------------------------------------[ decrypt ]----
    /**
     * Decrypts the input data into the output data by using the cipher
     * to decrypt each block for fixed-sized blocks of the input data.
     * If the input data is not a multiple of the block size, a
     * CipherException is thrown.
     *
     * @param   cipherBuffer  The data to decrypt
     * @param   clearBuffer   The decrypted data
     */
    public void decrypt(byte[] cipherBuffer, byte[] clearBuffer) throws CipherException
    {
        int cipherOffset = 0;
        int clearOffset = 0;

        // A zero blocksize makes this throw ArithmeticException, so subclasses must set it. Empty
        // input passes the check and writes nothing.
        if (cipherBuffer.length % this.blocksize != 0)
        {
            throw new CipherException("Data size is not a multiple of block size");
        }

        // clearBuffer must hold at least cipherBuffer.length bytes; only the input length is
        // checked here.
        while (cipherOffset < cipherBuffer.length)
        {
            // Blocks are handed over strictly in order, which chained modes depend on.
            this.decryptBlock(cipherBuffer, cipherOffset,
                                 clearBuffer, clearOffset);

            cipherOffset += this.blocksize;
            clearOffset += this.blocksize;
        }
    }

    //--------------------------------------------------------------------------[ decrypt ]----
    /**
     * Decrypts the cipher buffer into the clear buffer using a new symmetric key.
     *
     * @param cipherBuffer the buffer of data that is to be decrypted
     * @param clearBuffer  the buffer of data resulting from the decryption
     * @param key          the symmetric key to use for the decryption process
     */
    public void decrypt(byte[] cipherBuffer, byte[] clearBuffer,
                        byte[] key) throws CipherException
    {
        // The key stays set on this cipher after the call and also applies to later calls made
        // without a key.
        this.setKey(key);
        this.decrypt(cipherBuffer, clearBuffer);
    }

    //-----------------------------------------------------------------------[ decryptBlock ]----
    /**
     * Decrypts a block of data
     *
     * @param cipherBuffer the buffer that is to be decrypted
     * @param cipherOffset the offset into the buffer where it needs to
     *                     start reading from
     * @param clearBuffer the decrypted buffer
     * @param clearOffset the offset into the buffer where the decrypted data
     *                    should go
     */
    public abstract void decryptBlock(byte[] cipherBuffer, int cipherOffset,
                                      byte[] clearBuffer, int clearOffset)
            throws CipherException;

    //--------------------------------------------------------------------------[ encrypt ]----
    /**
     * Encrypts the input data into the output data by using the cipher
     * to encrypt each block for fixed-sized blocks of the input data.
     * If the input data is not a multiple of the block size, a
     * CipherException is thrown.
     *
     * @param   clearBuffer   The data to encrypt
     * @param   cipherBuffer  The encrypted data
     */
    public void encrypt(byte[] clearBuffer, byte[] cipherBuffer) throws CipherException
    {
        int clearOffset = 0;
        int cipherOffset = 0;

        // Same rule as decrypt: 24 bytes with a block size of 8 gives three blocks, while 20 bytes
        // throws.
        if (clearBuffer.length % this.blocksize != 0)
        {
            throw new CipherException("Data size is not a multiple of block size");
        }

        while (clearOffset < clearBuffer.length)
        {
            // cipherBuffer must be at least clearBuffer.length bytes long.
            this.encryptBlock(clearBuffer, clearOffset,
                                 cipherBuffer, cipherOffset);

            clearOffset += this.blocksize;
            cipherOffset += this.blocksize;
        }
    }

    public void encrypt(byte[] clearBuffer, byte[] cipherBuffer, byte[] key)
     throws CipherException
    {
        // As with decrypt, the key remains in effect for later calls.
        this.setKey(key);
        this.encrypt(clearBuffer, cipherBuffer);
    }

    /**
     * Encrypts a block of data.
     *
     * @param clearBuffer the clear buffer
     * @param clearOffset the offset into the clear buffer
     * @param cipherBuffer the buffer that now has the encrypted data
     * @param cipherOffset the offset into the cipherBuffer
     */
    public abstract void encryptBlock(byte[] clearBuffer, int clearOffset,
                                      byte[] cipherBuffer, int cipherOffset)
            throws CipherException;

    //-----------------------------------------------------------------------[ getBlockSize ]----
    /**
     * Returns the block size.
     */
    public int getBlockSize()
    {
        // Subclasses set this field; wrappers may override this method instead.
        return this.blocksize;
    }

    //-------------------------------------------------------------------[ BlockCipher ]----

}
