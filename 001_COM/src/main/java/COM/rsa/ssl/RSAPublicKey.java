package COM.rsa.ssl;

import COM.rsa.jsafe.JSAFE_PublicKey;

import sun.security.x509.X509Key;

//***********************************************************************
//**
//** RSAPublicKey.java
//** An RSA Public Key Interface
//***********************************************************************

/**
 *  An RSA Public Key.
 *  <P> 
 *  This extends X509Key. The given library key is not kept.
 */
public class RSAPublicKey extends X509Key
{
  public RSAPublicKey(JSAFE_PublicKey key)  
  {
  }
  
  /**
   *  Returns <I>'RSA'</I>.
   *
   *  @return RSA public key algorithm
   */
  public String getAlgorithm()
  {
    return "RSA";
  }

  /**
   *  Returns <I>'Clear'</I>.
   *
   *  @return <I>'Clear'</I>
   */
  public String getFormat()
  {
    return "Clear";
  }

  /**
   *  Returns null.
   *
   *  @return null
   */
  public byte[] getEncoded()
  {
    return null;
  }
}
