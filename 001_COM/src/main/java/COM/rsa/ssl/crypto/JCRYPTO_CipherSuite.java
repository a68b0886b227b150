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
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_NULL_MD5);
    /** RSA with no encryption and SHA MAC */
    static final CipherSuite  SSL_RSA_WITH_NULL_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_NULL_SHA);

    /** Exportable RSA with 40 bit RC4 stream cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_RC4_40_MD5 =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5);
    /** RSA with 128 bit RC4 stream cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_WITH_RC4_128_MD5 =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_RC4_128_MD5);
    /** RSA with 128 bit RC4 stream cipher and SHA MAC */
    static final CipherSuite  SSL_RSA_WITH_RC4_128_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_RC4_128_SHA);
    /** Exportable RSA with 40 bit RC2 block cipher and MD5 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5);
    /** Exportable RSA with 40 bit DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA);
    /** RSA with 56 bit DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_DES_CBC_SHA);
    /** RSA with 3 keys 168 bit 3DES block cipher and SHA1 MAC */
    static final CipherSuite  SSL_RSA_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA);

    /** Exportable Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA);
    /** Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_DSS_WITH_DES_CBC_SHA);
    /** Diffie-Hellman cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA);
    /** Exportable Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA);
    /** Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_DSS_WITH_DES_CBC_SHA);
    /** Diffie-Hellman ephemeral cipher suite with DSS-signed certs */
    static final CipherSuite  SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA);
    /** Exportable Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA);
    /** Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_RSA_WITH_DES_CBC_SHA);
    /** Diffie-Hellman ephemeral cipher suite with RSA-signed certs */
    static final CipherSuite  SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA);

    /** Exportable Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_RC4_128_MD5 =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_anon_WITH_RC4_128_MD5);
    /** Exportable Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_DES_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_anon_WITH_DES_CBC_SHA);
    /** Diffie-Hellman cipher suite with no certificates */
    static final CipherSuite  SSL_DH_anon_WITH_3DES_EDE_CBC_SHA =
                            new JCRYPTO_CipherSuite(ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA);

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
        case ID_SSL_RSA_WITH_NULL_MD5:
        case ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5:
        case ID_SSL_RSA_WITH_RC4_128_MD5:
        case ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5:
        case ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5:
        case ID_SSL_DH_anon_WITH_RC4_128_MD5:
          return JHashAlgorithm.MD5;
        // SHA algorithm
        case ID_SSL_RSA_WITH_NULL_SHA:
        case ID_SSL_RSA_WITH_RC4_128_SHA:
        case ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_RSA_WITH_DES_CBC_SHA:
        case ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DH_DSS_WITH_DES_CBC_SHA:
        case ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DHE_DSS_WITH_DES_CBC_SHA:
        case ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DHE_RSA_WITH_DES_CBC_SHA:
        case ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DH_anon_WITH_DES_CBC_SHA:
        case ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA:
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
        case ID_SSL_RSA_WITH_NULL_MD5:
        case ID_SSL_RSA_WITH_NULL_SHA:
          return BulkCipherAlgorithm.NULL;
        // RC4 40-bit
        case ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5:
        case ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5:
          return JBulkCipherAlgorithm.RC4_40;
        // RC4 128-bit
        case ID_SSL_RSA_WITH_RC4_128_SHA:
        case ID_SSL_RSA_WITH_RC4_128_MD5:
        case ID_SSL_DH_anon_WITH_RC4_128_MD5:
          return JBulkCipherAlgorithm.RC4_128;
        // RC2-CBC-40
        case ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5:
          return JBulkCipherAlgorithm.RC2_CBC_40;
        // DES-CBC-40
        case ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA:
        case ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA:
          return JBulkCipherAlgorithm.DES40_CBC;
        // DES-CBC
        case ID_SSL_RSA_WITH_DES_CBC_SHA:
        case ID_SSL_DH_DSS_WITH_DES_CBC_SHA:
        case ID_SSL_DHE_DSS_WITH_DES_CBC_SHA:
        case ID_SSL_DHE_RSA_WITH_DES_CBC_SHA:
        case ID_SSL_DH_anon_WITH_DES_CBC_SHA:
          return JBulkCipherAlgorithm.DES_CBC;
        // 3DES-EDE-CBC
        case ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA:
        case ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA:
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

      if (id == ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5
          || id == ID_SSL_DH_anon_WITH_RC4_128_MD5
          || id == ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA
          || id == ID_SSL_DH_anon_WITH_DES_CBC_SHA
          || id == ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA

          || id == ID_SSL_RSA_WITH_NULL_MD5
          || id == ID_SSL_RSA_WITH_NULL_SHA
          || id == ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5
          || id == ID_SSL_RSA_WITH_RC4_128_MD5
          || id == ID_SSL_RSA_WITH_RC4_128_SHA
          || id == ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA
          || id == ID_SSL_RSA_WITH_DES_CBC_SHA
          || id == ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA

          || id == ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA
          || id == ID_SSL_DH_DSS_WITH_DES_CBC_SHA
          || id == ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA
          || id == ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA
          || id == ID_SSL_DHE_DSS_WITH_DES_CBC_SHA
          || id == ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA

          || id == ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA
          || id == ID_SSL_DHE_RSA_WITH_DES_CBC_SHA
          || id == ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA
          || super.isSupported()
      )
        return true;
        
      return false;
    }
  }
