/*
 * Pairs a JSAFE public key with its private key; each getter may throw SSLException.
 */
package COM.rsa.ssl.impl;

import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_PublicKey;

public interface JKeyPair

{

   public JSAFE_PublicKey getPublicKey ()

      throws SSLException;

   public JSAFE_PrivateKey getPrivateKey()

      throws SSLException;

}
