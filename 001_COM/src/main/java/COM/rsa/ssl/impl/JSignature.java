package COM.rsa.ssl.impl;

/**
 * Four update overloads feed the input. sign and verify then produce or check the final result.
 */
public interface JSignature

{

    public void update(byte b)

        throws SSLException;

    public void update(byte[] src)

        throws SSLException;


    public void update(byte[] src, int off, int len)

        throws SSLException;

    public void update(byte[] src1, byte[] src2)

        throws SSLException;

    /**
     * Sign or verify the digests of these hashes, in place of hashing the input.
     */
    public void setHashes(JHash md5, JHash sha)

        throws SSLException;

  /**
     * Return final signature.
     */


   public byte[] sign()

        throws SSLException;

    public boolean verify(byte[] signature)

        throws SSLException;

}
