package com.dordanor.cipher;

/**
 * A cipher that uses the same secret key to encrypt and to decrypt.
 */
public abstract class SymmetricCipher extends Cipher {

  /** The secret key */
  protected byte[] key;

  public void setKey(byte[] key) {
    this.key = key;
  }
}
