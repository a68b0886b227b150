// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.Key;

/**
 * An RSA, DSA or DH public key (layouts in Bridge).
 */
public class JSAFE_PublicKey extends AsymmetricKey
{
  JSAFE_PublicKey(String algorithm, String device)
  {
    super(algorithm, device);
  }

  boolean isPublic()
  {
    return true;
  }

  /** A blank key of the algorithm, for setKeyData. */
  public static JSAFE_PublicKey getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    return new JSAFE_PublicKey(checked(algorithm), device);
  }

  /** The key an X.509 SubjectPublicKeyInfo encodes, starting at offset. */
  public static JSAFE_PublicKey getInstance(byte[] der, int offset, String device)
  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
  {
    Key k = Bridge.parseKey(der, offset, true);
    JSAFE_PublicKey key = new JSAFE_PublicKey(checked(k.getAlgorithm()), device);
    key.set(k);
    return key;
  }
}
