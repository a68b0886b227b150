package com.dordanor.cipher;

/**
 * Defines the implementation of the Cipher Block Chaining (CBC)
 * block cipher mode.  The CBC mode cipher takes plain text blocks
 * and then XOR's them with the previous cipher text block before ciphering it.
 *
 * <pre>
 * DESCRIPTION
 * -----------
 * Since a mode only wraps another cipher, it is itself
 * considered a cipher and therefore extends BlockCipher.
 * </pre>
 *
 */
public class CBC extends BlockCipher {

    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";

    //--------------------------------------------------------------------------------[ CBC ]----

    /** The initial vector */
    protected byte IV[] = null;

    /** The underlying unmoded block cipher */
    protected BlockCipher blockCipher;

    /**
     * Running chain value. It starts as a copy of IV and holds the last ciphertext block after
     * each block. Encryption and decryption share it, so call initialize again to restart a chain.
     */
    private byte ivBuf[] = null;

    //-------------------------------------------------------------------------------[ CBC ]----
    /**
     * Uses the specified blockCipher engine to build the CBC cipher
     *
     * @param blockCipher the engine to use in the CBC mode for encryption
     *                       and decryption operations.
     */
    public CBC(BlockCipher blockCipher)
    {
        // Without an IV, encryptBlock throws until initialize is called.
        this.blockCipher = blockCipher;
        this.blocksize = blockCipher.getBlockSize();
    }

    /**
     * Uses the specified block cipher engine and the initialization
     * vector to create an instance of the CBC cipher.
     *
     * @param blockCipher the engine to use in the CBC mode for encryption
     *                       and decryption operations.
     * @param blankIV an initialization vector byte array
     */
    public CBC(BlockCipher blockCipher, byte blankIV[]) throws CipherException
    {
        this(blockCipher);
        this.initialize(blankIV);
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
    public void decryptBlock(byte[] cipherBuffer, int cipherOffset,
                             byte[] clearBuffer, int clearOffset)
            throws CipherException
    {
        // keep the ciphertext block, since the output may share the input array
        byte[] nextIV = new byte[ this.blockCipher.getBlockSize() ];
        System.arraycopy(cipherBuffer, cipherOffset, nextIV, 0, nextIV.length);

        // decrypt the buffer
        this.blockCipher.decryptBlock(cipherBuffer, cipherOffset,
                                         clearBuffer, clearOffset);

        // XOR the data with the initialization vector/previous cipher block
        for (int i = 0; i < this.blockCipher.getBlockSize(); i++)
        {
            // XOR with the previous ciphertext block, or with the IV for the first block, undoes
            // the chaining applied in encryptBlock. The incoming ciphertext then becomes the next
            // chain value.
            clearBuffer[ clearOffset + i ] =
                    (byte)(clearBuffer[ clearOffset + i ] ^ this.ivBuf[ i ]);
        }

        // Set the IV
        System.arraycopy(nextIV, 0, this.ivBuf, 0,
                         this.ivBuf.length);
    }

    //-----------------------------------------------------------------------[ encryptBlock ]----
    /**
     * Encrypts the block of data.  Note that cipherBuffer and its
     * offset must be sufficient to contain at least a single block:
     * that is, cipherBuffer.length - cipherOffset must be greater than
     * or equal to the input block size.
     *
     * @param clearBuffer contains the unencrypted data
     * @param clearOffset the offset into the clear buffer
     * @param cipherBuffer the buffer that will contain the encrypted data
     * @param cipherOffset the offset into the cipher buffer
     */
    public void encryptBlock(byte[] clearBuffer, int clearOffset,
                             byte[] cipherBuffer, int cipherOffset)
            throws CipherException
    {
        // Encryption needs ivBuf, which only initialize creates.
        if (this.IV == null)
        {
            throw new CipherException(
                    "The Initialization Vector needs to be set up");
        }

        // Do the CBC routine, which just XOR's the plain text with
        // the previous block of cipher text.
        for (int i = 0; i < this.blockCipher.getBlockSize(); i++)
        {
            // The XOR goes into ivBuf in place, and the wrapped cipher then encrypts ivBuf onto
            // itself. That relies on its encryptBlock accepting the same array as input and
            // output. The result stays in ivBuf as the next block's chain value.
            this.ivBuf[ i ] = (byte)(ivBuf[ i ] ^ clearBuffer[ clearOffset
                                                                   + i ]);
        }

        // Now encrypt the buffer and store it as the next cipher text
        this.blockCipher.encryptBlock(this.ivBuf, 0, this.ivBuf, 0);

        // And store it in the next buffer
        System.arraycopy(this.ivBuf, 0, cipherBuffer, cipherOffset,
                         this.ivBuf.length);
    }

    //----------------------------------------------------------------------[ getAlgorithm ]----
    public String getAlgorithm()
    {
        // Appends "/CBC" to the wrapped cipher's name.
        return this.blockCipher.getAlgorithm() + "/CBC";
    }

    //------------------------------------------------------------------------[ getBlockSize ]----
    public int getBlockSize()
    {
        // The block size is that of the wrapped cipher.
        return this.blockCipher.getBlockSize();
    }

    //-------------------------------------------------------------------------------[ getIV ]----
    /**
     * Returns the initialization vector.
     */
    public byte[] getIV()
    {
        return this.IV;
    }

    //--------------------------------------------------------------------------[ initialize ]----
    /**
     * Initializes the cipher mode with the given IV.  The IV needs
     * to match the block size of the cipher.
     */
    public void initialize(byte[] iv) throws CipherException
    {
        // A null iv throws NullPointerException here. The length must equal the wrapped cipher's
        // block size, for example 8 bytes for an 8-byte block.
        if (iv.length != this.blockCipher.getBlockSize())
        {
            throw new CipherException(
                    "IV length is not equal to block size");
        }

        // IV keeps the caller's array, so getIV returns that same array. ivBuf is a separate copy
        // that the chain overwrites.
        this.IV = iv;

        this.ivBuf = new byte[ this.IV.length ];

        System.arraycopy(this.IV, 0, this.ivBuf, 0, this.IV.length);
    }

    //----------------------------------------------------------------------------[ setKey ]----
    public void setKey(byte[] key)
    {
        super.setKey(key);
        // The wrapped cipher does the block work, so it must receive the same key.
        this.blockCipher.setKey(key);
    }

    //--------------------------------------------------------------------------------[ CBC ]----
}
