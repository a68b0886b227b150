/*
 * Declares Diffie-Hellman operations: strength, key pair generation as bytes, prime and base, and
 * key derivation with or without a supplied public key.
 */
package COM.rsa.ssl.impl;

public interface DiffieHellman

{

   public int getStrength ()
     throws SSLException;

   public byte[] generateKeyPair()
     throws SSLException;

   public byte[] getPrime()
     throws SSLException;

   public byte[] getBase()
     throws SSLException;

   public byte[] deriveKey ()
      throws SSLException;

   public byte[] deriveKey (byte[] publicKey)
      throws SSLException;
}
