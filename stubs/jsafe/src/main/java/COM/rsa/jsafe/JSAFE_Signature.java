// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signatures named "&lt;digest&gt;/RSA/PKCS1Block01Pad" (digest MD2, MD5, SHA or SHA1; NoDigest signs
 * the input as it is) and "SHA1/DSA".
 */
public class JSAFE_Signature
{
  private final Signature signature;
  private boolean signing;
  private boolean ready;

  private JSAFE_Signature(Signature signature)
  {
    this.signature = signature;
  }

  public static JSAFE_Signature getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    String[] p = algorithm.split("/");
    boolean rsa = p.length == 3 && p[1].equals("RSA") && p[2].equals("PKCS1Block01Pad");
    if (!rsa && !(p.length == 2 && p[1].equals("DSA")))
      throw new JSAFE_UnimplementedException(algorithm);
    String digest = p[0].equals("NoDigest") ? "NONE" : p[0].equals("SHA") ? "SHA1" : p[0];
    try
    { return new JSAFE_Signature(Signature.getInstance(digest + "with" + p[1])); }
    catch (GeneralSecurityException e)
    { throw new JSAFE_UnimplementedException(e.toString()); }
  }

  public void signInit(JSAFE_PrivateKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
  {
    if (key == null) throw new JSAFE_InvalidUseException("no key");
    try
    {
      if (random == null) signature.initSign((PrivateKey)key.jca());
      else signature.initSign((PrivateKey)key.jca(), random);
    }
    catch (InvalidKeyException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
    signing = ready = true;
  }

  public void verifyInit(JSAFE_PublicKey key, SecureRandom random)
  throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
  {
    if (key == null) throw new JSAFE_InvalidUseException("no key");
    try
    { signature.initVerify((PublicKey)key.jca()); }
    catch (InvalidKeyException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
    signing = false;
    ready = true;
  }

  public void signUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    update(true, in, offset, length);
  }

  public void verifyUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    update(false, in, offset, length);
  }

  private void update(boolean sign, byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    if (!ready || signing != sign) throw new JSAFE_InvalidUseException("not initialised");
    try
    { signature.update(in, offset, length); }
    catch (SignatureException e)
    { throw new JSAFE_InvalidUseException(e.toString()); }
  }

  /**
   * The JCA reports data it cannot sign as one SignatureException, answered as
   * JSAFE_InputException.
   */
  public byte[] signFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    if (!ready || !signing) throw new JSAFE_InvalidUseException("not initialised for signing");
    try
    { return signature.sign(); }
    catch (SignatureException e)
    { throw new JSAFE_InputException(e.toString()); }
  }

  /** False for a signature that does not match; a malformed one throws JSAFE_InputException. */
  public boolean verifyFinal(byte[] sig, int offset, int length)
  throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
  {
    if (!ready || signing) throw new JSAFE_InvalidUseException("not initialised for verifying");
    try
    { return signature.verify(sig, offset, length); }
    catch (SignatureException e)
    { throw new JSAFE_InputException(e.toString()); }
  }
}
