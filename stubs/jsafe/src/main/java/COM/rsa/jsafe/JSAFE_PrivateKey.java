// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.Key;

/**
 * An RSA, DSA or DH private key (layouts in Bridge).
 */
public class JSAFE_PrivateKey extends AsymmetricKey
{
  JSAFE_PrivateKey(String algorithm, String device)
  {
    super(algorithm, device);
  }

  boolean isPublic()
  {
    return false;
  }

  /** A blank key of the algorithm, for setKeyData. */
  public static JSAFE_PrivateKey getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    return new JSAFE_PrivateKey(checked(algorithm), device);
  }

  /** The key a PKCS#8 PrivateKeyInfo encodes, starting at offset. */
  public static JSAFE_PrivateKey getInstance(byte[] der, int offset, String device)
  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    Key k = Bridge.parseKey(der, offset, false);
    JSAFE_PrivateKey key = new JSAFE_PrivateKey(checked(k.getAlgorithm()), device);
    key.set(k);
    return key;
  }
}
