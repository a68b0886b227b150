// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * The part JSAFE_PublicKey and JSAFE_PrivateKey share: the key as its layout (see Bridge), and the
 * JCA key for it, built when first needed.
 */
abstract class AsymmetricKey implements JSAFE_Key, Cloneable
{
  private final String algorithm;
  private final String device;
  private byte[][] data = new byte[0][];
  private Key jca;

  AsymmetricKey(String algorithm, String device)
  {
    this.algorithm = algorithm;
    this.device = device;
  }

  abstract boolean isPublic();

  static String checked(String algorithm) throws JSAFE_UnimplementedException
  {
    if (algorithm.equals("RSA") || algorithm.equals("DSA") || algorithm.equals("DH")) return algorithm;
    throw new JSAFE_UnimplementedException(algorithm + " keys");
  }

  public String getAlgorithm()
  {
    return algorithm;
  }

  public String getDevice()
  {
    return device;
  }

  public byte[][] getKeyData()
  {
    return data.clone();
  }

  /**
   * "RSAPublicKeyBER", "DHPrivateKeyBER", ... give the X.509 or PKCS#8 encoding; "DHPublicKey"
   * (or "DHPrivateKey") the layout; "DHPublicValue" {y}.
   */
  public byte[][] getKeyData(String format)
  throws JSAFE_UnimplementedException, JSAFE_InvalidUseException
  {
    String kind = algorithm + (isPublic() ? "Public" : "Private") + "Key";
    if (format.equals(kind + "BER"))
    {
      try
      { return new byte[][] { jca().getEncoded() }; }
      catch (JSAFE_InvalidKeyException e)
      { throw new JSAFE_InvalidUseException(e.getMessage()); }
    }
    if (format.equals(kind) && algorithm.equals("DH")) return getKeyData();
    if (format.equals("DHPublicValue") && kind.equals("DHPublicKey") && data.length == 4)
      return new byte[][] { data[3].clone() };
    throw new JSAFE_UnimplementedException("key data format " + format + " of a " + kind);
  }

  public void setKeyData(byte[][] keyData)
  {
    data = new byte[keyData.length][];
    for (int i = 0; i < keyData.length; i++) data[i] = keyData[i].clone();
    jca = null;
  }

  void set(Key key) throws JSAFE_UnimplementedException
  {
    data = Bridge.layout(key);
    jca = key;
  }

  Key jca() throws JSAFE_InvalidKeyException
  {
    if (data.length == 0) throw new JSAFE_InvalidKeyException("blank " + algorithm + " key");
    try
    {
      if (jca == null) jca = Bridge.key(algorithm, data, isPublic());
      return jca;
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
  }

  void clear()
  {
    for (byte[] b : data) java.util.Arrays.fill(b, (byte)0);
    data = new byte[0][];
    jca = null;
  }

  AsymmetricKey copy()
  {
    try
    {
      AsymmetricKey c = (AsymmetricKey)super.clone();
      c.setKeyData(data);
      c.jca = jca;
      return c;
    }
    catch (CloneNotSupportedException e)
    { throw new AssertionError(e); }
  }
}
