// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest ("MD5", "SHA1", and any other name the JCA knows). digestInit must come before
 * the first update; digestFinal leaves it ready for the next message.
 */
public class JSAFE_MessageDigest implements Cloneable
{
  private MessageDigest digest;
  private boolean ready;

  private JSAFE_MessageDigest(MessageDigest digest)
  {
    this.digest = digest;
  }

  public static JSAFE_MessageDigest getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    try
    { return new JSAFE_MessageDigest(MessageDigest.getInstance(algorithm.equals("SHA1") ? "SHA-1" : algorithm)); }
    catch (NoSuchAlgorithmException e)
    { throw new JSAFE_UnimplementedException(e.toString()); }
  }

  public void digestInit()
  {
    digest.reset();
    ready = true;
  }

  public void digestUpdate(byte[] in, int offset, int length) throws JSAFE_InvalidUseException
  {
    if (!ready) throw new JSAFE_InvalidUseException("digestInit was not called");
    digest.update(in, offset, length);
  }

  public byte[] digestFinal() throws JSAFE_InvalidUseException
  {
    if (!ready) throw new JSAFE_InvalidUseException("digestInit was not called");
    return digest.digest();
  }

  public Object clone() throws CloneNotSupportedException
  {
    JSAFE_MessageDigest c = (JSAFE_MessageDigest)super.clone();
    c.digest = (MessageDigest)digest.clone();
    return c;
  }
}
