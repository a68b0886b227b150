/*
 * Chains three BlockCiphers of equal block size into an encrypt-decrypt-encrypt cascade;
 * decryption applies the inverse operations in reverse order. setKey splits one key into three
 * equal parts, one for each stage. Every stage passes through one scratch block held by the
 * instance.
 */
package com.dordanor.cipher;

/**
 * BlockCipher proxy class that does a three stage EDE transformation.
 */
public class EDE extends BlockCipher
{
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

  protected BlockCipher cipher1;
  protected BlockCipher cipher2;
  protected BlockCipher cipher3;
  private byte[] buf;
  
  public EDE(BlockCipher c1, BlockCipher c2, BlockCipher c3)
  throws CipherException
  {
    cipher1 = c1;
    cipher2 = c2;
    cipher3 = c3;
    if (cipher1.getBlockSize() != cipher2.getBlockSize() ||
	cipher2.getBlockSize() != cipher3.getBlockSize())
    {
      throw new CipherException("Ciphers have different block sizes!");
    }
    // Sized from cipher1's block size, which the check above has shown equals the other two; the
    // inherited blocksize field is set to match.
    buf = new byte[getBlockSize()];
    blocksize = buf.length;
  }
  
  public void decryptBlock(byte[] source, int is, byte[] target, int it)
  throws CipherException
  {
    // First decrypt
    cipher3.decryptBlock(source, is, buf, 0);
    // then encrypt
    cipher2.encryptBlock(buf, 0, buf, 0);
    // and finally decrypt it some more
    cipher1.decryptBlock(buf, 0, target, it);
  }
  
  public void encryptBlock(byte[] source, int is, byte[] target, int it)
  throws CipherException
  {
    // First encrypt
    cipher1.encryptBlock(source, is, buf, 0);
    // then decrypt
    cipher2.decryptBlock(buf, 0, buf, 0);
    // and finally encrypt some more
    cipher3.encryptBlock(buf, 0, target, it);
  }
  
  public String getAlgorithm()
  {
    return(cipher1.getAlgorithm() + "/3EDE");
  }

  public int getBlockSize()
  {
    return(cipher1.getBlockSize());
  }
  
  public void setKey(byte[] key)
  {
    super.setKey(key);
    // key.length/3 rounds down: a 24-byte key gives three 8-byte keys taken from bytes 0-7, 8-15
    // and 16-23, and a 25-byte key leaves its last byte unused.
    byte[] k1 = new byte[key.length/3];
    byte[] k2 = new byte[k1.length];
    byte[] k3 = new byte[k1.length];
    System.arraycopy(key   , 0,   k1, 0, k1.length);
    System.arraycopy(key, k1.length  , k2, 0, k1.length);
    System.arraycopy(key, 2 * k1.length, k3, 0, k1.length);
    cipher1.setKey(k1);
    cipher2.setKey(k2);
    cipher3.setKey(k3);
  }
}
