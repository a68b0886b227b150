/*
 * Gives a private key's asymmetric cipher, signature engine and strength as an int.
 */
package COM.rsa.ssl.impl;

public interface JPrivateKey

{

   public AsymmetricCipher getAsymmetricCipher ()

      throws SSLException;

   public JSignature getSignature ()

      throws SSLException;

   public int getStrength ()

      throws SSLException;

}
