package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.BulkCipherAlgorithm;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.HashAlgorithm;
import COM.rsa.ssl.impl.SSLException;

//***********************************************************************
//**
//** JCRYPTO_CipherSuite.java
//** Cipher suites supported through JSAFE
//***********************************************************************

/**
 * Cipher suites backed by JSAFE algorithms.
 */
class JCRYPTO_CipherSuite extends CipherSuite
{
    /** RSA with no encryption and MD5 MAC */
    static final CipherSuite  SSL_RSA_WITH_NULL_MD5 =
                            new JCRYPTO_CipherSuite(1);
    /** RSA with no encryption and SHA MAC */
    static final CipherSuite  SSL_RSA_WITH_NULL_SHA =
                            new JCRYPTO_CipherSuite(2);

    /** Exportable RSA with 40 bit RC4 stream cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_RC4_40_MD5 =
                            new JCRYPTO_CipherSuite(3);
    /** RSA with 128 bit RC4 stream cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_WITH_RC4_128_MD5 =
                            new JCRYPTO_CipherSuite(4);
    /** RSA with 128 bit RC4 stream cipher and SHA MAC */
    static final CipherSuite  SSL_RSA_WITH_RC4_128_SHA =
                            new JCRYPTO_CipherSuite(5);
    /** Exportable RSA with 40 bit RC2 block cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 =
                            new JCRYPTO_CipherSuite(6);
    /** Exportable RSA with 40 bit DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(8);
    /** RSA with 56 bit DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(9);
    /** RSA with 3 keys 168 bit 3DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(10);

    /** Exportable Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(11);
    /** Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(12);
    /** Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(13);
    /** Exportable Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(17);
    /** Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(18);
    /** Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(19);
    /** Exportable Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(20);
    /** Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(21);
    /** Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(22);

    /** Exportable Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 =
                            new JCRYPTO_CipherSuite(23);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_RC4_128_MD5 =
                            new JCRYPTO_CipherSuite(24);
    /** Exportable Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(25);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(26);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(27);

    /** Package-private constructor; instances are normally taken from
	the constants above. */
    JCRYPTO_CipherSuite(int newID)             
    {
      super(newID);
    }

    /**
     *  Returns the hash algorithm corresponding to this cipher,
     *  for JSAFE cipher suites.
     *  <P>
     *  Each cipher uses a particular hash algorithm to compute MACs in SSL 3.0.
     *
     *  @return Hash algorithm for this cipher suite
     *  @exception SSLException if hash algorithm is unsupported
     *
     *  @see HashAlgorithm
     */
    public HashAlgorithm getHashAlgorithm()
        throws SSLException
    {
      switch (getID())
      {
        // MD5 algorithm
        case 1:
        case 3:
        case 4:
        case 6:
        case 23:
        case 24:
          return JHashAlgorithm.MD5;
        // SHA algorithm
        case 2:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 25:
        case 26:
        case 27:
          return JHashAlgorithm.SHA;
      }

      return super.getHashAlgorithm();
    }    

    /**
     *  Returns the bulk cipher algorithm corresponding to this cipher.
     *  <P>
     *  In SSL 3.0, certain ciphers are associated with certain bulk ciphers.
     *  For example, one cipher might block-encrypt with RC2, while
     *  another might stream-encipher with RC4.
     *
     *  @return Appropriate bulk cipher algorithm for JSAFE
     *  @exception SSLException if unsupported bulk algorithm is encountered
     *
     *  @see BulkCipherAlgorithm
     */
    public BulkCipherAlgorithm getBulkCipherAlgorithm()
        throws SSLException
    {
      switch (getID())
      {
        // NULL bulk cipher    
        case 1:
        case 2:
          return BulkCipherAlgorithm.NULL;
        // RC4 40-bit
        case 3:
        case 23:
          return JBulkCipherAlgorithm.RC4_40;
        // RC4 128-bit
        case 5:
        case 4:
        case 24:
          return JBulkCipherAlgorithm.RC4_128;
        // RC2-CBC-40
        case 6:
          return JBulkCipherAlgorithm.RC2_CBC_40;
        // DES-CBC-40
        case 8:
        case 11:
        case 17:
        case 20:
        case 25:
          return JBulkCipherAlgorithm.DES40_CBC;
        // DES-CBC
        case 9:
        case 12:
        case 18:
        case 21:
        case 26:
          return JBulkCipherAlgorithm.DES_CBC;
        // 3DES-EDE-CBC
        case 10:
        case 13:
        case 19:
        case 22:
        case 27:
          return JBulkCipherAlgorithm._3DES_EDE_CBC;
      }

      return super.getBulkCipherAlgorithm();
    }

    /**
     * Returns true if the cipher suite can be used in this version of
     * the library.
     *
     * @return <I>true</I> if supported.
     */
    public boolean isSupported()
    {                
      int id = getID();

      if (id == 23
          || id == 24
          || id == 25
          || id == 26
          || id == 27

          || id == 1
          || id == 2
          || id == 3
          || id == 4
          || id == 5
          || id == 8
          || id == 9
          || id == 10

          || id == 11
          || id == 12
          || id == 13
          || id == 17
          || id == 18
          || id == 19

          || id == 20
          || id == 21
          || id == 22
          || super.isSupported()
      )
        return true;
        
      return false;
    }
  }
