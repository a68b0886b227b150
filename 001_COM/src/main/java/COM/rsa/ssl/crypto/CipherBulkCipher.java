package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.BulkCipher;
import COM.rsa.ssl.impl.SSLException;

//***********************************************************************
//**
//** CipherBulkCipher.java
//** Bulk cipher backed by a JSAFE symmetric cipher
//***********************************************************************

// This class allows the use of the JSafe symmetric cipher interface (which
// is what is actually called on internally), by using the BulkCipher interface.
class CipherBulkCipher implements BulkCipher
{
  // The symmetric cipher that is used.
  protected JSAFE_SymmetricCipher cipher;

  public CipherBulkCipher(JSAFE_SymmetricCipher newCipher) 
  {
    cipher = newCipher;
  }

  /**
   * Method to initialize internal data structure for encryption.
   *
   * @param key the key to use
   * @param iv  the initialization vector
   */
  public void initEncrypt(byte[] key, byte[] iv)
    throws SSLException
  {
    try
    {
       JSAFE_SecretKey skey = JSAFE_SecretKey.getInstance(
             cipher.getEncryptionAlgorithm(), cipher.getDevice());
       skey.setKeyData(new byte[][] {key});

       cipher.encryptInit(skey);
       cipher.setIV(iv, 0, iv.length);
    }
    catch (Exception e) 
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }


  /**
   * Method to initialize internal data structure for decryption.
   *
   * @param key the key to use
   * @param iv  the initialization vector
   */
  public void initDecrypt(byte[] key, byte[] iv)
    throws SSLException
  {
    try
    {
       JSAFE_SecretKey skey = JSAFE_SecretKey.getInstance(
             cipher.getEncryptionAlgorithm(), cipher.getDevice());
       skey.setKeyData(new byte[][] {key});

       cipher.decryptInit(skey);
       cipher.setIV(iv, 0, iv.length);
    }
    catch (Exception e) 
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

  /**
   * Method to encrypt a byte array into a byte array.
   * <P>
   * This method assumes that initEncrypt() has been called.
   * 
   * @param inBuffer the byte array to encrypt
   * @return byte array of encrypted data.
   */
  public final byte[] encrypt(byte[] inBuffer)
    throws SSLException
  {
    try
    {
      return cipher.encryptUpdate(inBuffer, 0, inBuffer.length);
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

  /**
   * Method to decrypt a byte array into a byte array.
   * <P>
   * This method assumes that initDecrypt() has been called.
   *
   * @param inBuffer the byte array to decrypt
   * @return byte array of decrypted data.
   */
  public final byte[] decrypt(byte[] inBuffer)
    throws SSLException
  {
    try
    {
      byte[] outBuf = new byte[inBuffer.length];
      cipher.decryptUpdate(inBuffer, 0, inBuffer.length, outBuf, 0);
      return outBuf;
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

}
