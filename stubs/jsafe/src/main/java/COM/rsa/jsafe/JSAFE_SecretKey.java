// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key: "RC4", "RC2", "DES", "3DES_EDE" (16-byte keys stand for K1|K2|K1), a MAC key, or
 * a password for a password-based cipher.
 */
public class JSAFE_SecretKey implements Cloneable
{
  private final String algorithm;
  private byte[] data;
  private char[] password;
  private KeyGenerator generator;

  JSAFE_SecretKey(String algorithm)
  {
    this.algorithm = algorithm;
  }

  public static JSAFE_SecretKey getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    jcaName(algorithm);
    return new JSAFE_SecretKey(algorithm);
  }

  static String jcaName(String algorithm) throws JSAFE_UnimplementedException
  {
    switch (algorithm)
    {
      case "RC4": return "ARCFOUR";
      case "RC2": return "RC2";
      case "DES": return "DES";
      case "3DES_EDE": return "DESede";
      default: throw new JSAFE_UnimplementedException(algorithm + " secret keys");
    }
  }

  public void setKeyData(byte[][] keyData)
  {
    data = keyData[0].clone();
  }

  public void setKeyData(String format, byte[][] keyData) throws JSAFE_UnimplementedException
  {
    clearOnly(format);
    setKeyData(keyData);
  }

  public byte[] getSecretKeyData(String format) throws JSAFE_UnimplementedException
  {
    clearOnly(format);
    return data == null ? null : data.clone();
  }

  private static void clearOnly(String format) throws JSAFE_UnimplementedException
  {
    if (!format.equals("Clear")) throw new JSAFE_UnimplementedException("key data format " + format);
  }

  public void setPassword(char[] chars, int offset, int length)
  {
    password = Arrays.copyOfRange(chars, offset, offset + length);
  }

  /** sizes = {key bits}; DES keys take 56 bits, 3DES keys 112 (up to 128 asked) or 168. */
  public void generateInit(int[] sizes, SecureRandom random)
  throws JSAFE_InvalidParameterException, JSAFE_UnimplementedException
  {
    String jca = jcaName(algorithm);
    int bits = jca.equals("DES") ? 56 : jca.equals("DESede") ? (sizes[0] <= 128 ? 112 : 168) : sizes[0];
    try
    {
      generator = KeyGenerator.getInstance(jca);
      generator.init(bits, random);
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  public void generate() throws JSAFE_InvalidUseException
  {
    if (generator == null) throw new JSAFE_InvalidUseException("generateInit was not called");
    data = generator.generateKey().getEncoded();
  }

  public Object clone() throws CloneNotSupportedException
  {
    JSAFE_SecretKey c = (JSAFE_SecretKey)super.clone();
    if (data != null) c.data = data.clone();
    if (password != null) c.password = password.clone();
    return c;
  }

  byte[] data() throws JSAFE_InvalidKeyException
  {
    if (data == null) throw new JSAFE_InvalidKeyException("blank " + algorithm + " key");
    return data;
  }

  /** The JCA key for a cipher of the given JCA name. */
  SecretKey jca(String cipher) throws JSAFE_InvalidKeyException
  {
    try
    {
      if (password != null)
        return SecretKeyFactory.getInstance(cipher).generateSecret(new PBEKeySpec(password));
      byte[] k = data();
      if (cipher.equals("DESede") && k.length == 16)
      {
        k = Arrays.copyOf(k, 24);
        System.arraycopy(k, 0, k, 16, 8);
      }
      return new SecretKeySpec(k, cipher);
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
  }
}
