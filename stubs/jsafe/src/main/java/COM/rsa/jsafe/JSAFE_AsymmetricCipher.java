// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * "RSA" with PKCS#1 v1.5 padding. All input goes in through updates; the final call gives the
 * whole output.
 */
public class JSAFE_AsymmetricCipher
{
  private static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

  private final Cipher cipher;
  private int mode;

  private JSAFE_AsymmetricCipher() throws JSAFE_UnimplementedException
  {
    try
    { cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); }
    catch (GeneralSecurityException e)
    { throw new JSAFE_UnimplementedException(e.toString()); }
  }

  public static JSAFE_AsymmetricCipher getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    if (!algorithm.equals("RSA")) throw new JSAFE_UnimplementedException(algorithm);
    return new JSAFE_AsymmetricCipher();
  }

  /** The cipher an AlgorithmIdentifier (rsaEncryption) names, read at offset. */
  public static JSAFE_AsymmetricCipher getInstance(byte[] der, int offset, String device)
  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    String oid = (String)Bridge.parseAlgId(der, offset)[0];
    if (!oid.equals(RSA_ENCRYPTION)) throw new JSAFE_UnimplementedException("cipher " + oid);
    return new JSAFE_AsymmetricCipher();
  }

  public void encryptInit(JSAFE_PublicKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
  {
    init(Cipher.ENCRYPT_MODE, key, random == null ? new SecureRandom() : random);
  }

  public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
  {
    init(Cipher.DECRYPT_MODE, key, new SecureRandom());
  }

  private void init(int mode, AsymmetricKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
  {
    if (key == null) throw new JSAFE_InvalidUseException("no key");
    try
    { cipher.init(mode, key.jca(), random); }
    catch (InvalidKeyException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
    this.mode = mode;
  }

  /** The length of one output block: the modulus length. */
  public int getOutputBlockSize()
  {
    return mode == 0 ? 0 : cipher.getOutputSize(0);
  }

  public byte[] encryptUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    return update(Cipher.ENCRYPT_MODE, in, offset, length);
  }

  public int encryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset)
  throws JSAFE_InvalidUseException
  {
    return Bridge.put(update(Cipher.ENCRYPT_MODE, in, offset, length), out, outOffset);
  }

  public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    return doFinal(Cipher.ENCRYPT_MODE);
  }

  public int encryptFinal(byte[] out, int outOffset)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    return Bridge.put(doFinal(Cipher.ENCRYPT_MODE), out, outOffset);
  }

  public byte[] decryptUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    return update(Cipher.DECRYPT_MODE, in, offset, length);
  }

  public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    return doFinal(Cipher.DECRYPT_MODE);
  }

  private byte[] update(int mode, byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    if (this.mode != mode) throw new JSAFE_InvalidUseException("not initialised for this direction");
    byte[] r = cipher.update(in, offset, length);
    return r == null ? new byte[0] : r;
  }

  private byte[] doFinal(int mode) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    if (this.mode != mode) throw new JSAFE_InvalidUseException("not initialised for this direction");
    try
    { return cipher.doFinal(); }
    catch (IllegalBlockSizeException e)
    { throw new JSAFE_InputException(e.toString()); }
    catch (BadPaddingException e)
    { throw new JSAFE_PaddingException(e.toString()); }
  }
}
