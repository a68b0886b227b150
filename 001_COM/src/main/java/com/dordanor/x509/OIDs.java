/*
 * Dotted-decimal object identifier strings gathered as interface constants. In Java these are
 * implicitly public, static and final, so a class that implements the interface can use them
 * unqualified, and any other class can reference them as OIDs.name. Each value has the text form
 * that getObjectIdentifier returns and BER.newObjectIdentifier takes, so a decoded identifier can
 * be matched against these with equals. Some groups are written out as literals; the later ones
 * are built by joining a parent constant with a suffix.
 */
package com.dordanor.x509;

/**
 * This OIDs interface defines a set of commonly used ISO Object Identifers (OIDs) 
 */
public interface OIDs {

	static final String cp =
		"JKIX, copyright, 1998, Sample Vendor";

	/**
	 * These are top-level arcs, and many constants below are strings that extend them. For
	 * example, X9_57 is US followed by ".10040".
	 */
	static final String ISO = "1";
	static final String MEMBER_BODY = "1.2";
	static final String IDENTIFIED_ORG = "1.3";
	static final String US = "1.2.840";
	
	static final String OIW = "1.3.14";
	static final String X9_57 = "1.2.840.10040";
	static final String X9ALGORITHM = "1.2.840.10040.4";
	static final String ANSI = "1.2.840.10046";
	
	static final String RSADSI = "1.2.840.113549";
	static final String PKCS = "1.2.840.113549.1";
	/**
	 * A startsWith(PKCS_1) test also matches every PKCS_12 identifier, because
	 * "1.2.840.113549.1.12.1.1" begins with "1.2.840.113549.1.1". To test membership of the arc,
	 * compare against PKCS_1 + "." instead.
	 */
	static final String PKCS_1 = "1.2.840.113549.1.1";
	static final String rsaEncryption = "1.2.840.113549.1.1.1";
	static final String md2WithRSAEncryption = "1.2.840.113549.1.1.2";
	static final String md4WithRSAEncryption = "1.2.840.113549.1.1.3";
	static final String md5WithRSAEncryption = "1.2.840.113549.1.1.4";
	/**
	 * sha1WithRSASignature, further down under the OIW arc, is a different string for SHA-1 with
	 * RSA. An equals check against one of them never matches the other.
	 */
	static final String sha1WithRSAEncryption = "1.2.840.113549.1.1.5";
	static final String PKCS_5 = "1.2.840.113549.1.5";
	static final String pbeWithMD2AndDES_CBC = "1.2.840.113549.1.5.1";
	static final String pbeWithMD5AndDES_CBC = "1.2.840.113549.1.5.3";
	
	static final String PKCS_7 = "1.2.840.113549.1.7";
	static final String data = "1.2.840.113549.1.7.1";
	static final String signedData = "1.2.840.113549.1.7.2";
	static final String envelopedData = "1.2.840.113549.1.7.3";
	static final String signedAndEnvelopedData = "1.2.840.113549.1.7.4";
	static final String digestedData = "1.2.840.113549.1.7.5";
	static final String encryptedData = "1.2.840.113549.1.7.6";
	
	static final String PKCS_9 = "1.2.840.113549.1.9";
	static final String emailAddress = "1.2.840.113549.1.9.1";
	static final String unstructuredName = "1.2.840.113549.1.9.2";
	static final String contentType = "1.2.840.113549.1.9.3";
	static final String messageDigest = "1.2.840.113549.1.9.4";
	static final String signingTime = "1.2.840.113549.1.9.5";
	static final String counterSignature = "1.2.840.113549.1.9.6";
	static final String challengePassword = "1.2.840.113549.1.9.7";
	static final String unstructuredAddress = "1.2.840.113549.1.9.8";
	static final String extendedCertificateAttributes = "1.2.840.113549.1.9.9";

	static final String PKCS_12 = "1.2.840.113549.1.12";
	/**
	 * This is the parent of the six password-based identifiers below, which end in .1 through .6.
	 */
	static final String PKCS_12PbeIds = "1.2.840.113549.1.12.1";
	static final String pbeWithSHA1And128BitRC4 = "1.2.840.113549.1.12.1.1";
	static final String pbeWithSHA1And40BitRC4 = "1.2.840.113549.1.12.1.2";
	static final String pbeWithSHA1And3_KeyTripleDES_CBC = "1.2.840.113549.1.12.1.3";
	static final String pbeWithSHA1And2_KeyTripleDES_CBC = "1.2.840.113549.1.12.1.4";
	static final String pbeWithSHA1And128BitRC2_CBC = "1.2.840.113549.1.12.1.5";
	static final String pbeWithSHA1And40BitRC2_CBC = "1.2.840.113549.1.12.1.6";
	
	static final String digestAlgorithm = "1.2.840.113549.2";
	static final String md2 = "1.2.840.113549.2.2";
	static final String md4 = "1.2.840.113549.2.4";
	static final String md5 = "1.2.840.113549.2.5";

	static final String encryptionAlgorithm = "1.2.840.113549.3";
	static final String rc2CBC = "1.2.840.113549.3.2";
	static final String desEDE3CBC = "1.2.840.113549.3.7";
	static final String rc5CBCPad = "1.2.840.113549.3.9";
	

	/**
	 * These two sit under X9ALGORITHM, while OIWdsa and OIWsha1WithDSA are separate strings under
	 * OIW. Code comparing with equals sees them as unrelated identifiers.
	 */
	static final String dsa = "1.2.840.10040.4.1";
	static final String sha1WithDSA = "1.2.840.10040.4.3";
	

	static final String desCBC = "1.3.14.3.2.7";
	static final String OIWdsa = "1.3.14.3.2.12";
	static final String sha1 = "1.3.14.3.2.26";
	static final String OIWsha1WithDSA = "1.3.14.3.2.27";
	static final String sha1WithRSASignature = "1.3.14.3.2.29";
	
	static final String dhPublicNumber = "1.2.840.10046.2.1";
	
	/**
	 * This shares the 1.3.6.1.5.5 prefix with id_pkix but not its .7 arc, so it is not a
	 * descendant of id_pkix.
	 */
	static final String hmacSha1 = "1.3.6.1.5.5.8.1.2";
	
	static final String netscape = "2.16.840.1.113730";
	/**
	 * Concatenating constant strings still yields a constant expression in Java, so these derived
	 * values can serve as switch case labels just like the literals. For example,
	 * netscape_cert_type is netscape + ".1" + ".1", which is "2.16.840.1.113730.1.1".
	 */
	static final String netscape_cert_ext = netscape + ".1";
	static final String netscape_cert_type = netscape_cert_ext + ".1";
	static final String netscape_base_url = netscape_cert_ext + ".2";
	static final String netscape_revocation_url = netscape_cert_ext + ".3";
	static final String netscape_ca_revocation_url = netscape_cert_ext + ".4";
	static final String netscape_cert_renewal_url = netscape_cert_ext + ".7";
	static final String netscape_ca_policy_url = netscape_cert_ext + ".8";
	static final String netscape_ssl_server_name = netscape_cert_ext + ".12";
	static final String netscape_comment = netscape_cert_ext + ".13";
	static final String netscape_data_type = netscape + ".2";
	static final String netscape_cert_sequence = netscape_data_type + ".5";
	
	static final String id_pkix = "1.3.6.1.5.5.7";
	static final String id_pe = id_pkix + ".1";
	static final String id_qt = id_pkix + ".2";
	static final String id_kp = id_pkix + ".3";
	static final String id_it = id_pkix + ".4";
	static final String id_pkip = id_pkix + ".5";
	
	static final String id_ad = id_pkix + ".48";
	static final String id_ad_ocsp = id_ad + ".1";
	/**
	 * This is an alias holding the same string as id_ad_ocsp, "1.3.6.1.5.5.7.48.1", so
	 * id_pkix_ocsp_basic ends in .48.1.1.
	 */
	static final String id_pkix_ocsp = id_ad_ocsp;
	static final String id_pkix_ocsp_basic = id_pkix_ocsp + ".1";
	
	/**
	 * Both values lie under 1.2.840.113533, not the RSADSI arc 1.2.840.113549. The two prefixes
	 * differ only in their last number.
	 */
	static final String passwordBasedMac = "1.2.840.113533.7.66.13";
	static final String dhBasedMac = "1.2.840.113533.7.66.30";
}
