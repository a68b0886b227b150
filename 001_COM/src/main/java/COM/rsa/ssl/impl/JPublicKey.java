/*
 * Gives a public key's asymmetric cipher, signature engine and strength, plus its modulus and
 * exponent as byte arrays.
 */
package COM.rsa.ssl.impl;

public interface JPublicKey

{

   public AsymmetricCipher getAsymmetricCipher ()

      throws SSLException;

   public JSignature getSignature ()

      throws SSLException;

   public byte[] getModulus ()

      throws SSLException;

   public byte[] getExponent ()

      throws SSLException;

   public int getStrength ()

      throws SSLException;

}
