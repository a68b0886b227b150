// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import sun.security.util.DerValue;

/**
 * A secret-key cipher over a JCA Cipher. Names: "RC4", "RC4-&lt;bits&gt;",
 * "&lt;RC2[-bits]|DES|3DES_EDE&gt;/CBC/&lt;NoPad|PKCS5Padding&gt;" (RC2 without bits takes the key's
 * length as its effective bits), "PBE/SHA1/RC4/PKCS12PBE-&lt;iterations&gt;-128". The IV may be set
 * before or after encryptInit/decryptInit: the JCA cipher starts once it has both key and IV.
 * Updates run on across calls (CBC state carries on) until a final call.
 */
public class JSAFE_SymmetricCipher
{
  private static final String DES_CBC = "1.3.14.3.2.7";
  private static final String DES_EDE3_CBC = "1.2.840.113549.3.7";
  private static final String RC2_CBC = "1.2.840.113549.3.2";
  private static final String PBE_SHA1_RC4_128 = "1.2.840.113549.1.12.1.1";

  private final String algorithm;
  private final String device;
  private final String jcaName;
  private final Cipher cipher;
  private final boolean chained;
  private final boolean padded;
  private int bits;
  private byte[] iv;
  private byte[] salt;
  private int iterations;
  private JSAFE_SecretKey key;
  private SecureRandom random;
  private int mode;
  private boolean started;

  private JSAFE_SymmetricCipher(String algorithm, String jcaName, String transformation, String device)
  throws JSAFE_UnimplementedException
  {
    this.algorithm = algorithm;
    this.jcaName = jcaName;
    this.device = device;
    try
    { cipher = Cipher.getInstance(transformation); }
    catch (GeneralSecurityException e)
    { throw new JSAFE_UnimplementedException(e.toString()); }
    chained = transformation.contains("/CBC/");
    padded = transformation.endsWith("/PKCS5Padding");
  }

  public static JSAFE_SymmetricCipher getInstance(String name, String device)
  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    String[] p = name.split("/");
    try
    {
      if (p[0].equals("PBE"))
      {
        String[] q = p.length == 4 ? p[3].split("-") : new String[0];
        if (!p[1].equals("SHA1") || !p[2].equals("RC4") || q.length != 3 || !q[0].equals("PKCS12PBE")
            || !q[2].equals("128"))
          throw new JSAFE_UnimplementedException(name);
        JSAFE_SymmetricCipher c = new JSAFE_SymmetricCipher("PBE", "PBEWithSHA1AndRC4_128",
            "PBEWithSHA1AndRC4_128", device);
        c.iterations = Integer.parseInt(q[1]);
        return c;
      }
      if (p.length != 1 && p.length != 3) throw new JSAFE_UnimplementedException(name);
      int dash = p[0].indexOf('-');
      String algorithm = dash < 0 ? p[0] : p[0].substring(0, dash);
      String jca = JSAFE_SecretKey.jcaName(algorithm);
      JSAFE_SymmetricCipher c = new JSAFE_SymmetricCipher(algorithm, jca, p.length == 1 ? jca
          : jca + "/" + p[1] + "/" + (p[2].equals("NoPad") ? "NoPadding" : p[2]), device);
      if (dash >= 0) c.bits = Integer.parseInt(p[0].substring(dash + 1));
      return c;
    }
    catch (NumberFormatException e)
    { throw new JSAFE_InvalidParameterException(name); }
  }

  /**
   * The cipher an AlgorithmIdentifier names (des-CBC, des-ede3-cbc, rc2CBC, with their IV and RC2
   * parameters; pbeWithSHAAnd128BitRC4 with its salt and iterations), read at offset. An
   * EncryptedPrivateKeyInfo there is read for the identifier it opens with.
   */
  public static JSAFE_SymmetricCipher getInstance(byte[] der, int offset, String device)
  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    Object[] id = Bridge.parseAlgId(der, offset);
    String oid = (String)id[0];
    try
    {
      DerValue params = id[1] == null ? null : new DerValue((byte[])id[1]);
      JSAFE_SymmetricCipher c;
      if (oid.equals(DES_CBC) || oid.equals(DES_EDE3_CBC))
      {
        c = getInstance(oid.equals(DES_CBC) ? "DES/CBC/PKCS5Padding" : "3DES_EDE/CBC/PKCS5Padding", device);
        c.iv = params.getOctetString();
      }
      else if (oid.equals(RC2_CBC))
      {
        AlgorithmParameters a = AlgorithmParameters.getInstance("RC2");
        a.init((byte[])id[1]);
        RC2ParameterSpec s = a.getParameterSpec(RC2ParameterSpec.class);
        c = getInstance("RC2-" + s.getEffectiveKeyBits() + "/CBC/PKCS5Padding", device);
        c.iv = s.getIV();
      }
      else if (oid.equals(PBE_SHA1_RC4_128))
      {
        byte[] salt = params.data.getOctetString();
        c = getInstance("PBE/SHA1/RC4/PKCS12PBE-" + params.data.getInteger() + "-128", device);
        c.salt = salt;
      }
      else
        throw new JSAFE_UnimplementedException("cipher " + oid);
      return c;
    }
    catch (IOException | GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  public String getEncryptionAlgorithm()
  {
    return algorithm;
  }

  public String getDevice()
  {
    return device;
  }

  public JSAFE_SecretKey getBlankKey()
  {
    return new JSAFE_SecretKey(algorithm);
  }

  public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException
  {
    encryptInit(key, null);
  }

  public void encryptInit(JSAFE_SecretKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_IVException
  {
    init(Cipher.ENCRYPT_MODE, key, random);
  }

  public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException
  {
    init(Cipher.DECRYPT_MODE, key, null);
  }

  private void init(int mode, JSAFE_SecretKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_IVException
  {
    this.mode = mode;
    this.key = key;
    this.random = random == null ? new SecureRandom() : random;
    start();
  }

  /** Starts the JCA cipher when it has a key and, for CBC, an IV. */
  private void start() throws JSAFE_InvalidKeyException, JSAFE_IVException
  {
    started = false;
    if (mode == 0 || (chained && iv == null)) return;
    try
    {
      cipher.init(mode, key.jca(jcaName), spec(effectiveBits()), random);
      started = true;
    }
    catch (InvalidKeyException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
    catch (InvalidAlgorithmParameterException | RuntimeException e)
    { throw new JSAFE_IVException(e.toString()); }
  }

  /** RC2's effective key bits: from the name, else the key's length. */
  private int effectiveBits() throws JSAFE_InvalidKeyException
  {
    return algorithm.equals("RC2") && bits == 0 && key != null ? key.data().length * 8 : bits;
  }

  private AlgorithmParameterSpec spec(int effective)
  {
    if (salt != null) return new PBEParameterSpec(salt, iterations);
    if (algorithm.equals("RC2") && iv != null) return new RC2ParameterSpec(effective, iv);
    if (algorithm.equals("RC2")) return new RC2ParameterSpec(effective);
    return chained ? new IvParameterSpec(iv) : null;
  }

  /** The IV, salt or RC2 parameters in use (null for RC4). */
  public AlgorithmParameterSpec getAlgorithmParameters()
  {
    return spec(bits);
  }

  /** Ciphers without an IV (RC4) ignore it. */
  public void setIV(byte[] buf, int offset, int length)
  throws JSAFE_IVException, JSAFE_InvalidKeyException
  {
    if (!chained) return;
    iv = Arrays.copyOfRange(buf, offset, offset + length);
    start();
  }

  public byte[] getIV()
  {
    return iv == null ? null : iv.clone();
  }

  /** A random IV, one block long, for a CBC cipher (call it before encryptInit). */
  public void generateIV(SecureRandom random)
  {
    if (!chained) return;
    iv = new byte[cipher.getBlockSize()];
    random.nextBytes(iv);
  }

  /** An 8-byte random salt for a password-based cipher (call it before encryptInit). */
  public void generateSalt(SecureRandom random)
  {
    salt = new byte[8];
    random.nextBytes(salt);
  }

  /** SEQUENCE { OID, parameters } for DES, 3DES and RC2 in CBC mode. */
  public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException, JSAFE_InvalidUseException
  {
    if (!chained) throw new JSAFE_UnimplementedException("no algorithm identifier for " + algorithm);
    if (iv == null) throw new JSAFE_InvalidUseException("no IV");
    try
    {
      if (algorithm.equals("RC2"))
      {
        AlgorithmParameters a = AlgorithmParameters.getInstance("RC2");
        a.init(spec(effectiveBits()));
        return Bridge.algId(RC2_CBC, a.getEncoded());
      }
      return Bridge.algId(algorithm.equals("DES") ? DES_CBC : DES_EDE3_CBC,
          new DerValue(DerValue.tag_OctetString, iv).toByteArray());
    }
    catch (IOException | GeneralSecurityException | JSAFE_InvalidKeyException | RuntimeException e)
    { throw new JSAFE_InvalidUseException(e.toString()); }
  }

  /** Output room for length more input bytes; exact for encryption. */
  public int getOutputBufferSize(int length)
  {
    int block = cipher.getBlockSize();
    return padded && mode == Cipher.ENCRYPT_MODE ? length + block - length % block : length;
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

  public int encryptFinal(byte[] out, int outOffset)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    return Bridge.put(doFinal(Cipher.ENCRYPT_MODE, new byte[0]), out, outOffset);
  }

  public int decryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset)
  throws JSAFE_InvalidUseException
  {
    return Bridge.put(update(Cipher.DECRYPT_MODE, in, offset, length), out, outOffset);
  }

  public int decryptFinal(byte[] out, int outOffset)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    return Bridge.put(doFinal(Cipher.DECRYPT_MODE, new byte[0]), out, outOffset);
  }

  /**
   * Encrypts the key's PKCS#8 encoding and returns an EncryptedPrivateKeyInfo, which names this
   * cipher and its parameters, so getInstance(byte[], ...) rebuilds the cipher from it. The flag
   * is not looked at.
   */
  public byte[] wrapPrivateKey(JSAFE_PrivateKey privateKey, boolean flag)
  throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_InputException, JSAFE_PaddingException
  {
    byte[] encrypted = doFinal(Cipher.ENCRYPT_MODE, privateKey.jca().getEncoded());
    try
    { return new EncryptedPrivateKeyInfo(cipher.getParameters(), encrypted).getEncoded(); }
    catch (GeneralSecurityException | IOException e)
    { throw new JSAFE_InvalidUseException(e.toString()); }
  }

  /** The inverse of wrapPrivateKey. */
  public JSAFE_PrivateKey unwrapPrivateKey(byte[] in, int offset, int length, boolean flag)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException,
         JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    try
    {
      byte[] encrypted = new EncryptedPrivateKeyInfo(Arrays.copyOfRange(in, offset, offset + length))
          .getEncryptedData();
      return JSAFE_PrivateKey.getInstance(doFinal(Cipher.DECRYPT_MODE, encrypted), 0, device);
    }
    catch (IOException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  private void check(int mode) throws JSAFE_InvalidUseException
  {
    if (this.mode != mode || !started)
      throw new JSAFE_InvalidUseException(chained && iv == null && this.mode == mode ? "no IV"
          : "not initialised for " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption"));
  }

  private byte[] update(int mode, byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    check(mode);
    byte[] r = cipher.update(in, offset, length);
    return r == null ? new byte[0] : r;
  }

  private byte[] doFinal(int mode, byte[] in)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    check(mode);
    try
    { return cipher.doFinal(in); }
    catch (IllegalBlockSizeException e)
    { throw new JSAFE_InputException(e.toString()); }
    catch (BadPaddingException e)
    { throw new JSAFE_PaddingException(e.toString()); }
  }
}
