// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * "HMAC/MD5" and "HMAC/SHA1". macInit must come before the first update; macFinal leaves it keyed
 * for the next message.
 */
public class JSAFE_MAC implements Cloneable
{
  private Mac mac;
  private boolean ready;

  private JSAFE_MAC(Mac mac)
  {
    this.mac = mac;
  }

  public static JSAFE_MAC getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    try
    {
      if (algorithm.equals("HMAC/MD5")) return new JSAFE_MAC(Mac.getInstance("HmacMD5"));
      if (algorithm.equals("HMAC/SHA1")) return new JSAFE_MAC(Mac.getInstance("HmacSHA1"));
    }
    catch (GeneralSecurityException e)
    { throw new JSAFE_UnimplementedException(e.toString()); }
    throw new JSAFE_UnimplementedException(algorithm);
  }

  public JSAFE_SecretKey getBlankKey()
  {
    return new JSAFE_SecretKey("HMAC");
  }

  public int getMACSize()
  {
    return mac.getMacLength();
  }

  public void macInit(JSAFE_SecretKey key, SecureRandom random)
  throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException
  {
    if (key == null) throw new JSAFE_InvalidUseException("no key");
    byte[] k = key.data();
    // The JCA refuses an empty key. HMAC pads a key with zero bytes to the block length, so
    // the single zero byte used instead gives the same MAC.
    try
    { mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, mac.getAlgorithm())); }
    catch (GeneralSecurityException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
    ready = true;
  }

  public void macUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    if (!ready) throw new JSAFE_InvalidUseException("macInit was not called");
    mac.update(in, offset, length);
  }

  public byte[] macFinal() throws JSAFE_InvalidUseException
  {
    if (!ready) throw new JSAFE_InvalidUseException("macInit was not called");
    return mac.doFinal();
  }

  public int macFinal(byte[] out, int offset) throws JSAFE_InvalidUseException
  {
    byte[] r = macFinal();
    System.arraycopy(r, 0, out, offset, r.length);
    return r.length;
  }

  public Object clone() throws CloneNotSupportedException
  {
    JSAFE_MAC c = (JSAFE_MAC)super.clone();
    c.mac = (Mac)mac.clone();
    return c;
  }
}
