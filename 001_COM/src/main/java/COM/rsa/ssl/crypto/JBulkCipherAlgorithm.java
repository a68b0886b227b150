package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.BulkCipher;
import COM.rsa.ssl.impl.BulkCipherAlgorithm;
import COM.rsa.ssl.impl.SSLException;

//***********************************************************************
//**
//** JBulkCipherAlgorithm.java
//** Bulk cipher algorithms backed by JSAFE
//***********************************************************************

/**
 * Enumerated types of bulk ciphers.
 * <P>
 * Instances are generated for <I>RC4_40</I>, <I>RC4_128</I>,
 * <I>DES40_CBC</I>, <I>DES_CBC</I>, <I>3DES_EDE_CBC</I> and
 * <I>RC2_CBC_40</I>.
 * <P>
 * The user can add new instances by subclassing, as necessary, and 
 * having the bulk cipher type of some cipher suite return the new instance
 * of this new subclass.  
 */
class JBulkCipherAlgorithm extends BulkCipherAlgorithm
{
  /** Exportable 40-bit RC4 bulk cipher algorithm */
  public static final JBulkCipherAlgorithm RC4_40 = 
 		      new JBulkCipherAlgorithm(ID_RC4_40);
  /** 128-bit RC4 bulk cipher algorithm */
  public static final JBulkCipherAlgorithm RC4_128 = 
 		      new JBulkCipherAlgorithm(ID_RC4_128);
  /** Exportable 40-bit DES bulk cipher algorithm */
  public static final JBulkCipherAlgorithm DES40_CBC = 
 		      new JBulkCipherAlgorithm(ID_DES40_CBC);
  /** DES bulk cipher algorithm */
  public static final JBulkCipherAlgorithm DES_CBC = 
 		      new JBulkCipherAlgorithm(ID_DES_CBC);
  /** Triple DES bulk cipher algorithm */
  public static final JBulkCipherAlgorithm _3DES_EDE_CBC = 
 		      new JBulkCipherAlgorithm(ID_3DES_EDE_CBC);
  /** Exportable 40-bit RC2 bulk cipher algorithm */
  public static final JBulkCipherAlgorithm RC2_CBC_40  = 
 		      new JBulkCipherAlgorithm(ID_RC2_CBC_40);

  /** Protected constructor so that instances can only be made where wanted */
  protected JBulkCipherAlgorithm(int newID) 
  {
    super(newID);
  }
  
  /**
   *  This method returns a bulk cipher for this algorithm, created on the
   *  given JSAFE device.
   *
   *  @param device   JSAFE device to create the cipher on.
   *  @return         Bulk cipher based on this algorithm.
   *  @exception      Throws an <I>SSLException</I> if it can't get the cipher.
   */
  public BulkCipher getBulkCipher(String device)
    throws SSLException
  {
    BulkCipher bc;
    int bulkCipherID = getID();
    JSAFE_SymmetricCipher cipher = null;

    try
    {
      switch (bulkCipherID)
      {
      case ID_RC4_40:
      case ID_RC4_128:
        cipher = JSAFE_SymmetricCipher.getInstance("RC4", device);
        break;
      case ID_RC2_CBC_40:
        cipher = JSAFE_SymmetricCipher.getInstance("RC2-128/CBC/NoPad",
                                              device);
        break;
      case ID_DES40_CBC:
      case ID_DES_CBC:
        cipher = JSAFE_SymmetricCipher.getInstance("DES/CBC/NoPad", device);
        break;
      case ID_3DES_EDE_CBC:
        cipher = JSAFE_SymmetricCipher.getInstance("3DES_EDE/CBC/NoPad",
                                              device);
        break;
      }

      bc = new CipherBulkCipher(cipher);
    }
    catch (Exception e)
    {
      throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                              AlertDescription.INTERNAL_ERROR);
    }

    return bc;
  }
}
