/*
 * Makes and checks DSA signatures through a JSAFE "SHA1/DSA" object, but signs the MD5 digest
 * followed by the SHA digest of the data rather than the data itself. Every update overload feeds
 * two hash objects, and sign or verify joins their results before passing them to JSAFE. Callers
 * must call initSign or initVerify before sign or verify. Any JSAFE failure, including a bad key
 * cast, becomes a fatal INTERNAL_ERROR alert.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_Signature;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.SSLException;

//***********************************************************************
//**
//** DHSignature.java
//** DSA signature over concatenated MD5 and SHA hashes
//***********************************************************************

class DHSignature implements JSignature
{
  // Two hashes are kept, one MD5 and one SHA. Their results are
  // concatenated before being signed or verified.
  private JHash md5 = JHashAlgorithm.MD5.getHash();
  private JHash sha = JHashAlgorithm.SHA.getHash();
  private String device;
  // The JSAFE SHA1/DSA signature object.
  private JSAFE_Signature dh;

   /**
   *  Creates the SHA1/DSA signature on the given JSAFE device.
   *
   * @param device Name of the JSAFE device.
   */
  public DHSignature(String device)
    throws SSLException
  {
       try
       {
	 dh = JSAFE_Signature.getInstance("SHA1/DSA", device);
       }
       catch (Exception e)
       {
	  e.printStackTrace();
         // The cause is only printed; it is not attached to the alert.
         throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
       }

  }

  public final void initSign(JPrivateKey key) 
    throws SSLException
  {
    try
    {
      // The key must be a JKey; any other type throws ClassCastException inside the try and is
      // reported as the alert. Both init methods draw randomness from the shared
      // GlobalRandom.prng.
      dh.signInit(((JKey)key).getPrivateKey(), GlobalRandom.prng);
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

  public final void initVerify(JPublicKey key) 
    throws SSLException
  {
    try
    {
      dh.verifyInit(((JKey)key).keyPair.getPublicKey(), GlobalRandom.prng);
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }

  }

  public final void update(byte input) 
    throws SSLException
  {
    md5.update(input);
    sha.update(input);
  }

  public final void update(byte[] input) 
    throws SSLException
  {
    md5.update(input);
    sha.update(input);
  }
  
  public final void update(byte[] inBuffer, int offset, int len) 
    throws SSLException
  {
    md5.update(inBuffer, offset, len);
    sha.update(inBuffer, offset, len);
  }

  /**
   * Unlike the other overloads, this one lets each hash receive different bytes.
   */
  public final void update(byte[] md5Input, byte[] shaInput)
    throws SSLException
  {
    md5.update(md5Input);
    sha.update(shaInput);
  }

  /**
   * Replaces both digests, so sign and verify then cover whatever data the supplied hashes already
   * hold.
   */
  public final void setHashes(JHash md5, JHash sha)
  {
    this.md5 = md5;
    this.sha = sha;
  }

  public byte[] sign() 
    throws SSLException
  { 
    byte[] md5Result = md5.hash();
    byte[] shaResult = sha.hash();
    // For example, a 16-byte MD5 result and a 20-byte SHA-1 result make a 36-byte buffer, with MD5
    // at offsets 0 to 15 and SHA at 16 to 35.
    byte[] output = new byte[md5Result.length + shaResult.length];
    System.arraycopy(md5Result, 0, output, 0, md5Result.length);
    System.arraycopy(shaResult, 0, output, md5Result.length, shaResult.length);
    try
    {
      // SHA1/DSA hashes this buffer again, so the signature covers a SHA-1 digest of the joined
      // digests.
      dh.signUpdate(output, 0, output.length);
      return dh.signFinal();
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

  public boolean verify(byte[] signature) 
    throws SSLException
  { 
    byte[] md5Result = md5.hash();
    byte[] shaResult = sha.hash();

    byte[] output = new byte[md5Result.length + shaResult.length];
    System.arraycopy(md5Result, 0, output, 0, md5Result.length);
    System.arraycopy(shaResult, 0, output, md5Result.length, shaResult.length);
    try
    {
      dh.verifyUpdate(output, 0, output.length);
      // A null signature throws NullPointerException here, and it is reported as the alert instead
      // of a false result.
      return dh.verifyFinal(signature, 0, signature.length);
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }
  }

}
