/*
 * Static helpers that wrap the JSAFE toolkit and the JCA for asymmetric and symmetric encryption,
 * signing and verification, digests and key-pair generation. Each JSAFE exception is translated
 * into KeyException, CipherException, SignatureException or NoSuchAlgorithmException, so callers
 * see only standard or package exceptions. The methods share static state: the mode string handed
 * to most JSAFE factory calls, the SecureRandom in srandom used for keys, IVs and padding, and the
 * RSA public exponent. The setters change that state for every later call in the process.
 * Slash-separated algorithm strings are split by decomposeAlgName to pick the key type, hash and
 * signature scheme.
 */
package com.dordanor.cipher;

import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.jsafe.JSAFE_IVException;
import COM.rsa.jsafe.JSAFE_InputException;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidParameterException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_MessageDigest;
import COM.rsa.jsafe.JSAFE_PaddingException;
import COM.rsa.jsafe.JSAFE_Parameters;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SecureRandom;
import COM.rsa.jsafe.JSAFE_Signature;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import com.dordanor.asn.CodingException;

import java.security.KeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.StringTokenizer;

import sun.security.pkcs.PKCS8Key;
import sun.security.provider.DSAPrivateKey;
import sun.security.provider.DSAPublicKey;
import sun.security.x509.X509Key;

public class Crypto
{
  private static final String cp = "JKIX, copyright, 1998, Example Corp";
  
  /**
   * Passed with the requested size when generating RSA key pairs; setRSAExponent replaces it after
   * rejecting values below 3.
   */
  private static int RSAexponent = 65537;
  /**
   * Passed as the second generateInit parameter, after the requested size, when the DH branch of
   * generateKeyPair generates parameters.
   */
  private static int DHexpLen = 256;

  /**
   * Built once by initRandom from the static field initializer and shared by key generation,
   * asymmetric encryption and IV generation. setRandom replaces it, and a seed given to
   * generateKeyPair is applied to this same shared instance.
   */
  private static SecureRandom srandom = initRandom();
  
  // 'Native/Java' mode means the native library is used if found,
  // otherwise the Java library is used.
  private static String mode = "Native/Java";
  
  public static String PKCS5Padding = "PKCS5Padding";
  
  /**
   * Re-imports the private key from its encoded form into JSAFE and reads the cipher from the
   * encoded cipherName starting at offset 0. Parameter and key errors become KeyException, input,
   * padding and misuse errors become CipherException, and unimplemented algorithms become
   * NoSuchAlgorithmException.
   */
  public static byte[] asymmetricDecrypt(byte[] message,
      PrivateKey sk,
      byte[] cipherName)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      JSAFE_AsymmetricCipher aCipher =
      JSAFE_AsymmetricCipher.getInstance(cipherName, 0, mode);
      aCipher.decryptInit(JSAFE_PrivateKey.getInstance(sk.getEncoded(),
          0, mode));
      // The whole message goes through a single update, and decryptFinal returns the complete
      // plaintext.
      aCipher.decryptUpdate(message, 0, message.length);
      return aCipher.decryptFinal();
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * Counterpart of asymmetricDecrypt with the same exception mapping; srandom supplies the
   * randomness encryptInit receives.
   */
  public static byte[] asymmetricEncrypt(byte[] message,
      PublicKey pk,
      byte[] cipherName)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      JSAFE_AsymmetricCipher aCipher =
      JSAFE_AsymmetricCipher.getInstance(cipherName, 0, mode);
      aCipher.encryptInit(JSAFE_PublicKey.getInstance(pk.getEncoded(),
          0, mode),
          srandom);
      // The buffer is exactly one output block, so the message has to fit in a single block. The
      // count returned by encryptUpdate becomes the offset where encryptFinal writes, and the
      // whole block is returned.
      byte[] data = new byte[aCipher.getOutputBlockSize()];
      aCipher.encryptFinal(data, aCipher.encryptUpdate(message, 0,
          message.length,
          data, 0));
      return(data);
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * StringTokenizer skips empty tokens, so "SHA1/RSA/PKCS1Block01Pad" gives three elements, "A//B"
   * gives two and "RSA" gives one. An empty string gives a zero-length array, and callers that
   * index comp[0] would then throw ArrayIndexOutOfBoundsException.
   */
  private static String[] decomposeAlgName(String algName)
  {
    StringTokenizer st = new StringTokenizer(algName, "/");
    String[] comp = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) { comp[i] = st.nextToken(); i++; }
    return(comp);
  }
  
  /**
   * Delegates with a null seed, so srandom is used in whatever state it is already in.
   */
  public static byte[][] generateKeyPair(String type, int size)
  throws NoSuchAlgorithmException
  {
    return(generateKeyPair(type, size, null));
  }
  
  /**
   * Returns {public, private} encodings: for DSA the JCA getEncoded forms, and for RSA and DH the
   * first element of JSAFE's BER key data. Any other type, matched case-sensitively, throws
   * NoSuchAlgorithmException carrying the type name. Every JSAFE failure is also reported as
   * NoSuchAlgorithmException.
   */
  public static byte[][] generateKeyPair(String type, int size, byte[] seed)
  throws NoSuchAlgorithmException
  {
    // The seed goes into the shared srandom, so it also affects every later operation that draws
    // from it, not only this key pair.
    if (seed != null)
    {
      if (srandom instanceof JSAFE_SecureRandom)
      {
        ((JSAFE_SecureRandom)srandom).seed(seed);
      }
      else
      {
        srandom.setSeed(seed);
      }
    }
    if (type.equals("DSA"))
    {
      KeyPairGenerator skpg = KeyPairGenerator.getInstance("DSA");
      skpg.initialize(size, srandom);
      KeyPair mp = skpg.generateKeyPair();
      return(new byte[][] {
        mp.getPublic().getEncoded(),
        mp.getPrivate().getEncoded() });
    }
    else if (type.equals("RSA"))
    {
      try
      {
        JSAFE_KeyPair kp = JSAFE_KeyPair.getInstance(type, mode);
        // The int array is {size, RSAexponent}, for example {1024, 65537} with the default
        // exponent.
        kp.generateInit(null, new int[] { size, RSAexponent }, srandom);
        kp.generate();
        JSAFE_PublicKey pk = kp.getPublicKey();
        JSAFE_PrivateKey sk = kp.getPrivateKey();
        // getKeyData returns an array of byte arrays, and only its first element is kept.
        return(new byte[][]{ pk.getKeyData("RSAPublicKeyBER")[0],
        sk.getKeyData("RSAPrivateKeyBER")[0] });
      }
      catch (JSAFE_UnimplementedException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
      catch (JSAFE_InvalidUseException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
      catch (JSAFE_InvalidParameterException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
    }
    else if (type.equals("DH"))
    {
      try
      {
        // Fresh DH parameters are generated on each call with the "Java" implementation, whatever
        // mode is set, and then given to the key-pair generator.
        JSAFE_Parameters diffieHellmanParms =
        JSAFE_Parameters.getInstance(type, "Java");
        diffieHellmanParms.generateInit(new int[] { size, DHexpLen },
            srandom);
        diffieHellmanParms.generate();
        
        JSAFE_KeyPair keyPair =
        JSAFE_KeyPair.getInstance(type, "Java");
        keyPair.generateInit(diffieHellmanParms, null, srandom);
        
        keyPair.generate();
        JSAFE_PublicKey pk = keyPair.getPublicKey();
        JSAFE_PrivateKey sk = keyPair.getPrivateKey();
        return(new byte[][]{ pk.getKeyData("DHPublicKeyBER")[0],
        sk.getKeyData("DHPrivateKeyBER")[0] });
      }
      catch (JSAFE_UnimplementedException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
      catch (JSAFE_InvalidUseException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
      catch (JSAFE_InvalidParameterException e)
      { throw new NoSuchAlgorithmException(e.toString()); }
    }
    else
    {
      throw new NoSuchAlgorithmException(type);
    }
  }
  
  /**
   * Tries the JCA first and falls back to JSAFE in the current mode only when the JCA lacks the
   * name. Any failure in the fallback is rethrown as NoSuchAlgorithmException.
   */
  public static byte[] getDigest(String algName, byte[] message)
  throws NoSuchAlgorithmException
  {
    byte[] ret = null;
    try
    {
      MessageDigest md = MessageDigest.getInstance(algName);
      ret = md.digest(message);
    }
    catch (NoSuchAlgorithmException e)
    {
      try
      {
        JSAFE_MessageDigest md =
        JSAFE_MessageDigest.getInstance(algName, mode);
        md.digestInit();
        md.digestUpdate(message, 0, message.length);
        ret = md.digestFinal();
      }
      catch (Exception one)
      { throw new NoSuchAlgorithmException(one.toString()); }
    }
    
    return(ret);
  }
  
  /**
   * Prints the low howmany hex digits of b, most significant first. For b = -1 (byte 0xFF
   * sign-extended) and howmany = 2, the shifts by 4 and 0 with the 0x0F mask give "FF".
   * hexPrint(16, 8) prints "00000010".
   */
  private static void hexPrint(int b, int howmany)
  {
    String hex = new String("0123456789ABCDEF");
    for (int i = howmany - 1; i >= 0; i--)
    {
      System.out.print(hex.charAt((b >> (i * 4)) & 0x0F));
    }
  }
  
  /**
   * Prefers an autoseeded JSAFE "SHA1Random". If creating or seeding it throws anything, it falls
   * back to a JDK SecureRandom, so the result is never null.
   */
  public static SecureRandom initRandom()
  {
    JSAFE_SecureRandom ret;
    try
    {
      ret = (JSAFE_SecureRandom)JSAFE_SecureRandom.getInstance(
          "SHA1Random", mode);
      ret.autoseed();
    }
    catch (Exception e)
    {
      return(new java.security.SecureRandom());
    }
    return(ret);
  }
  
  private static void printBuffer(byte[] message)
  {
    printBuffer(message, message.length);
  }
  
  /**
   * Hex dump to standard output: each row holds an 8-digit offset, up to 16 hex bytes, and a
   * bracketed ASCII column in which non-printable bytes show as '.'.
   */
  private static void printBuffer(byte[] message, int limit)
  {
    StringBuffer ret = new StringBuffer("                ");
    System.out.print("; 00000000: ");
    for (int i = 0; i < limit; i++)
    {
      // A row is flushed when the next 16-byte group starts, so the final row, full or partial, is
      // printed after the loop.
      if ((i % 16) == 0 && i != 0)
      {
        System.out.println("[" + ret + "]");
        System.out.print("; ");
        hexPrint(i, 8);
        System.out.print(": ");
        // Blanks the ASCII column so that a short last row does not show characters left over from
        // the previous row.
        for (int j = 0; j < 16; j++) { ret.setCharAt(j, ' '); }
      }
      hexPrint(message[i], 2);
      System.out.print(" ");
      // Java bytes are signed, so values from 0x80 to 0xFF are negative and also fall under the <
      // ' ' test.
      if (message[i] < ' ' || message[i] > 127)
      {
        ret.setCharAt(i%16, '.');
      }
      else
      {
        ret.setCharAt(i%16, (char)message[i]);
      }
    }
    // Pads the hex column with three spaces per missing byte so the ASCII column lines up. With
    // limit 20 the last row holds 4 bytes and gets 12 pads; with limit 0 it gets all 16.
    if ((limit % 16) != 0 || limit == 0)
    {
      for (int i = 0; i < (16 - (limit % 16)); i++)
      {
        System.out.print("   ");
      }
    }
    System.out.println("[" + ret + "]");
  }
  
  /**
   * false switches later JSAFE calls to the "Java" implementation; true leaves mode as it is.
   */
  public static void setNativeMode(boolean b)
  {
    if (b == false) mode = "Java";
  }
  
  /**
   * The accepted value is used by RSA key generation from then on.
   */
  public static void setRSAExponent(int exp)
  {
    if (exp < 3)
    {
      throw new IllegalArgumentException("Exponent of "+exp+" not allowed.");
    }
    RSAexponent = exp;
  }
  
  /**
   * Null is rejected, so srandom stays non-null for every later operation that uses it.
   */
  public static void setRandom(SecureRandom sr)
  {
    if (sr == null)
    {
      throw new IllegalArgumentException(
          "Null argument given to setRandom");
    }
    srandom = sr;
  }
  
  /**
   * hashName must have at least two components, hash then algorithm, or NoSuchAlgorithmException
   * is thrown. For RSA the JSAFE name is rebuilt with PKCS1Block01Pad, replacing any third
   * component, so "SHA-1/RSA" becomes "SHA1/RSA/PKCS1Block01Pad". DSA is signed through the JCA
   * "DSA" Signature, and any other name is passed to JSAFE unchanged.
   */
  public static byte[] sign(byte[] message,
      String hashName,
      PrivateKey sk)
  throws CodingException, SignatureException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      String alg = hashName;
      String[] comp = decomposeAlgName(hashName);
      if (comp.length < 2) throw new NoSuchAlgorithmException(hashName +
          " not supported");
      String hashStr = comp[0];
      String cipherStr = comp[1];
      
      if (cipherStr.equals("RSA"))
      {
        if (hashStr.equals("SHA-1")) hashStr = "SHA1";
        alg = hashStr + '/' +
        cipherStr + "/" + "PKCS1Block01Pad";
      }
      
      byte[] ret;
      if (cipherStr.equals("DSA"))
      {
        // DSA signatures go through the JCA provider rather than JSAFE
        Signature sig = Signature.getInstance("DSA");
        // Rebuilds a DSA private key by parsing the encoded bytes of sk.
        DSAPrivateKey dpk = new DSAPrivateKey(sk.getEncoded());
        sig.initSign(dpk);
        sig.update(message);
        ret = sig.sign();
      }
      else
      {
        JSAFE_PrivateKey aSK = JSAFE_PrivateKey.getInstance(sk.getEncoded(),
            0, mode);
        JSAFE_Signature aSigner = JSAFE_Signature.getInstance(alg, mode);
        aSigner.signInit(aSK, null);
        aSigner.signUpdate(message, 0, message.length);
        ret = aSigner.signFinal();
      }
      return(ret);
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new SignatureException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new SignatureException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new SignatureException(e.toString()); }
  }
  
  /**
   * comp[0] names the key type. For RC2 and RC4 the key length in bits is inserted after it, so a
   * bare "RC4" with a 16-byte key becomes "RC4-128".
   */
  public static byte[] symmetricDecrypt(byte[] message,
      String cipher,
      byte[] key,
      byte[] iv)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      String[] comp = decomposeAlgName(cipher);
      JSAFE_SecretKey aKey = JSAFE_SecretKey.getInstance(comp[0], mode);
      aKey.setKeyData("Clear", new byte[][] {key});
      JSAFE_SymmetricCipher aCipher;
      // Everything in cipher after comp[0] is kept, so "RC2/CBC/PKCS5Padding" with a 5-byte key
      // becomes "RC2-40/CBC/PKCS5Padding".
      if (comp[0].equals("RC2") || comp[0].equals("RC4"))
      {
        aCipher = JSAFE_SymmetricCipher.getInstance(
            comp[0] + "-" + 8*key.length + cipher.substring(comp[0].length()), mode);
      }
      else
      {
        aCipher = JSAFE_SymmetricCipher.getInstance(cipher, mode);
      }
      if (iv != null) aCipher.setIV(iv, 0, iv.length);
      aCipher.decryptInit(aKey);
      // The buffer is sized to the ciphertext; only the bytes the update and final calls report
      // are returned.
      byte[] data = new byte[message.length];
      int len = aCipher.decryptUpdate(message, 0, message.length,
              data, 0);
      // decryptFinal writes right after the bytes the update produced. Once padding is removed,
      // len can be smaller than message.length, which is why the result is trimmed with copyOf.
      len += aCipher.decryptFinal(data, len);
      return(java.util.Arrays.copyOf(data, len));
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_IVException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * cipherName is an encoded algorithm identifier, the form returned in the third element of the
   * three-argument symmetricEncrypt. The key is built from the cipher's own blank key, so this
   * overload takes no separate IV.
   */
  public static byte[] symmetricDecrypt(byte[] message,
      byte[] key,
      byte[] cipherName)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      JSAFE_SymmetricCipher aCipher =
      JSAFE_SymmetricCipher.getInstance(cipherName, 0, mode);
      JSAFE_SecretKey aKey = aCipher.getBlankKey();
      aCipher.getAlgorithmParameters();
      aKey.setKeyData("Clear", new byte[][] {key});
      aCipher.decryptInit(aKey);
      byte[] data = new byte[message.length];
      int len = aCipher.decryptUpdate(message, 0, message.length,
          data, 0);
      len += aCipher.decryptFinal(data, len);
      return(java.util.Arrays.copyOf(data, len));
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_IVException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * Generate a random secret key and IV of given <code>algName</code> and 
   * <code>keysize</code>, uses that to symmetrically encrypt the 
   * <code>message</code>,
   * and returns the encrypted message, the secret key used in that 
   * encryption,
   * and the DER-encoded algorithm identifier; these will be in
   * position 0, 1, and 2, respectively, of the 3 element array that is
   * returned as the result.
   */
  public static byte[][] symmetricEncrypt(
      byte[] message,
      String algName,
      int keysize)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      // comp[0] is the key type, and keysize goes to the key generator and into the RC2/RC4 cipher
      // name.
      String[] comp = decomposeAlgName(algName);
      
      JSAFE_SecretKey aKey = JSAFE_SecretKey.getInstance(comp[0], mode);
      aKey.generateInit(new int[] {keysize}, srandom);
      aKey.generate();
      
      JSAFE_SymmetricCipher aCipher = null;
      if (comp[0].equals("RC2") || comp[0].equals("RC4"))
      {
        // For example, "RC2/CBC/PKCS5Padding" with keysize 64 becomes "RC2-64/CBC/PKCS5Padding".
        // Given the returned 8-byte key, symmetricDecrypt computes 8*key.length = 64 and rebuilds
        // the same name.
        aCipher = JSAFE_SymmetricCipher.getInstance(
            comp[0] + "-" + keysize +
            algName.substring(comp[0].length()),
            mode);
      }
      else
      {
        aCipher = JSAFE_SymmetricCipher.getInstance(algName, mode);
      }
      // A new random IV is drawn from srandom on each call.
      aCipher.generateIV(srandom);
      aCipher.getIV();
      aCipher.encryptInit(aKey, srandom);
      // getOutputBufferSize leaves room for padding, and copyOf trims the result to the bytes
      // encryptUpdate and encryptFinal actually wrote.
      byte[] data = new byte[aCipher.getOutputBufferSize(message.length)];
      int len = aCipher.encryptUpdate(message, 0, message.length,
          data, 0);
      len += aCipher.encryptFinal(data, len);
      byte[][] res = new byte[][]
      { java.util.Arrays.copyOf(data, len),
        aKey.getSecretKeyData("Clear"),
        aCipher.getDERAlgorithmID() };
      // A null element is only reported on standard output, and the array is returned either way.
      for (int i=0; i<res.length; i++)
      {
        if (res[i] == null)
        {
          System.out.println("res of " + i + " is null");
        }
      }
      return(res);
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_IVException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * The key is set from the caller's bytes, and cipherName is given to JSAFE exactly as written.
   */
  public static byte[] symmetricEncrypt(byte[] message,
      String cipherName,
      byte[] key,
      byte[] iv)
  throws CodingException, CipherException, NoSuchAlgorithmException, KeyException
  {
    try
    {
      String[] comp = decomposeAlgName(cipherName);
      JSAFE_SecretKey aKey = JSAFE_SecretKey.getInstance(comp[0], mode);
      aKey.setKeyData("Clear", new byte[][] {key});
      JSAFE_SymmetricCipher aCipher =
      JSAFE_SymmetricCipher.getInstance(cipherName, mode);
      // A random IV is generated first, and a non-null iv then replaces it before encryptInit.
      aCipher.generateIV(srandom);
      if (iv != null) aCipher.setIV(iv, 0, iv.length);
      aCipher.encryptInit(aKey, srandom);
      byte[] data = new byte[aCipher.getOutputBufferSize(message.length)];
      int len = aCipher.encryptUpdate(message, 0, message.length,
          data, 0);
      len += aCipher.encryptFinal(data, len);
      return(java.util.Arrays.copyOf(data, len));
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_IVException e)
    { throw new CipherException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new CipherException(e.toString()); }
  }
  
  /**
   * Builds the algorithm name and enforces the component rule the same way as sign. A signature
   * that does not match returns false rather than throwing. The DSA public key is rebuilt by
   * decoding pk's encoded bytes as an X509Key.
   */
  public static boolean verify(byte[] message,
      byte[] signature,
      String hashName,
      PublicKey pk)
  throws CodingException, SignatureException, NoSuchAlgorithmException,
  KeyException
  {
    try
    {
      String alg = hashName;
      String[] comp = decomposeAlgName(hashName);
      if (comp.length < 2) throw new NoSuchAlgorithmException(hashName +
          " not supported");
      String hashStr = comp[0];
      String cipherStr = comp[1];
      
      if (cipherStr.equals("RSA"))
      {
        if (hashStr.equals("SHA-1")) hashStr = "SHA1";
        alg = hashStr + '/' +
        cipherStr + "/" + "PKCS1Block01Pad";
      }
      
      boolean ret;
      if (cipherStr.equals("DSA"))
      {
        // DSA signatures go through the JCA provider rather than JSAFE
        Signature sig = Signature.getInstance("DSA");
        DSAPublicKey dpk = new DSAPublicKey();
        ((X509Key)dpk).decode(pk.getEncoded());
        sig.initVerify(dpk);
        sig.update(message);
        ret = sig.verify(signature);
      }
      else
      {
        JSAFE_PublicKey aPK = JSAFE_PublicKey.getInstance(pk.getEncoded(),
            0, mode);
        JSAFE_Signature aSigner = JSAFE_Signature.getInstance(alg, mode);
        aSigner.verifyInit(aPK, null);
        aSigner.verifyUpdate(message, 0, message.length);
        ret = aSigner.verifyFinal(signature, 0, signature.length);
      }
      return ret;
    }
    catch (JSAFE_InvalidParameterException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InputException e)
    { throw new SignatureException(e.toString()); }
    catch (JSAFE_PaddingException e)
    { throw new SignatureException(e.toString()); }
    catch (JSAFE_UnimplementedException e)
    { throw new NoSuchAlgorithmException(e.toString()); }
    catch (JSAFE_InvalidKeyException e)
    { throw new KeyException(e.toString()); }
    catch (JSAFE_InvalidUseException e)
    { throw new SignatureException(e.toString()); }
  }
}
