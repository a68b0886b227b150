/*
 * Republishes the SSL cipher suite constants of JCRYPTO_CipherSuite under this class and groups
 * them into preset arrays by key exchange (plain RSA, ephemeral DH signed with RSA, anonymous DH,
 * DH with DSS) and by export grade. Within each array that mixes grades, the full-strength suites
 * come before the 40-bit export ones.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.CipherSuite;

public class JSAFE_CipherSuite {

	/**
	 * Each field holds the same object as the JCRYPTO_CipherSuite field of that name, so ==
	 * comparisons across the two classes match.
	 */
	public static final CipherSuite SSL_RSA_WITH_NULL_MD5                 = JCRYPTO_CipherSuite.SSL_RSA_WITH_NULL_MD5;
	public static final CipherSuite SSL_RSA_WITH_NULL_SHA                 = JCRYPTO_CipherSuite.SSL_RSA_WITH_NULL_SHA;
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5    = JCRYPTO_CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5;
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5        = JCRYPTO_CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5;
	public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5              = JCRYPTO_CipherSuite.SSL_RSA_WITH_RC4_128_MD5;
	public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA              = JCRYPTO_CipherSuite.SSL_RSA_WITH_RC4_128_SHA;
	public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA     = JCRYPTO_CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA;
	public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA              = JCRYPTO_CipherSuite.SSL_RSA_WITH_DES_CBC_SHA;
	public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA         = JCRYPTO_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;

	public static final CipherSuite SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA	= JCRYPTO_CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA;
	public static final CipherSuite SSL_DH_DSS_WITH_DES_CBC_SHA						= JCRYPTO_CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA;
	public static final CipherSuite SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA			= JCRYPTO_CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA;
	public static final CipherSuite SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA	= JCRYPTO_CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA;
	public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA					= JCRYPTO_CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA;
	public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA			= JCRYPTO_CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA;
	public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA	= JCRYPTO_CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA;
	public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA					= JCRYPTO_CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA;
	public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA			= JCRYPTO_CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA;

	public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5    = JCRYPTO_CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5;
	public static final CipherSuite SSL_DH_anon_WITH_RC4_128_MD5    			= JCRYPTO_CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5;
	public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA	= JCRYPTO_CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA;
	public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA					= JCRYPTO_CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA;
	public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA			= JCRYPTO_CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA;

	/**
	 * The arrays read the constants above during static initialization, which Java runs in textual
	 * order; an array moved above a constant it names would hold null there. This one holds the
	 * two RSA suites that do no encryption, SHA first.
	 */
	public static final CipherSuite[] CIPHER_SUITES_RSA_WITH_NULL				= new CipherSuite[] {
		JSAFE_CipherSuite.SSL_RSA_WITH_NULL_SHA,
		JSAFE_CipherSuite.SSL_RSA_WITH_NULL_MD5,
	}; 
	/**
	 * All seven RSA suites that encrypt: the four full-strength ones, then the three 40-bit export
	 * ones.
	 */
	public static final CipherSuite[] CIPHER_SUITES_RSA_WITH_ALL					= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_MD5,
		JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_SHA,
		JSAFE_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_RSA_WITH_DES_CBC_SHA,
		JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
		JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
		JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5
	}; 
	/**
	 * Export RSA subset with the RC4 and DES 40-bit suites; the RC2 export suite appears only in
	 * the full RSA list.
	 */
	public static final CipherSuite[] CIPHER_SUITES_RSA_EXPORT_WITH_ALL		= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
		JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
	}; 
	/**
	 * The four full-strength RSA suites, in the same order as in the full list.
	 */
	public static final CipherSuite[] CIPHER_SUITES_RSA_NONEXPORT_WITH_ALL		= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_MD5,
		JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_SHA,
		JSAFE_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_RSA_WITH_DES_CBC_SHA
	}; 
	/**
	 * Only the ephemeral DH suites signed with RSA; the DSS-signed ones are grouped in the DSA
	 * arrays.
	 */
	public static final CipherSuite[] CIPHER_SUITES_DHE_WITH_ALL					= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA
	}; 
	/**
	 * The DHE_RSA list split by export grade, here and in the next array.
	 */
	public static final CipherSuite[] CIPHER_SUITES_DHE_EXPORT_WITH_ALL		= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA
	}; 
	public static final CipherSuite[] CIPHER_SUITES_DHE_NONEXPORT_WITH_ALL	= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA
	}; 
	/**
	 * All five anonymous DH suites, full-strength first.
	 */
	public static final CipherSuite[] CIPHER_SUITES_DHA_WITH_ALL			= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5,
		JSAFE_CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA,
		JSAFE_CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5,
		JSAFE_CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA
	}; 
	/**
	 * DH_DSS and DHE_DSS suites paired by cipher: 3DES first, then DES, then the 40-bit export
	 * pair.
	 */
	public static final CipherSuite[] CIPHER_SUITES_DSA_WITH_ALL	= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
		JSAFE_CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA,
		JSAFE_CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
		JSAFE_CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA
	}; 
	/**
	 * Only the two 40-bit DSS export suites.
	 */
	public static final CipherSuite[] CIPHER_SUITES_DSA_EXPORT_WITH_ALL	= new CipherSuite[] { 
		JSAFE_CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
		JSAFE_CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA
	}; 

	/**
	 * Private constructor, so the class only serves its constants.
	 */
	private JSAFE_CipherSuite () {}
}
