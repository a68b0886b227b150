package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.EncryptionKeyManager;

/**
 * Settings made on the factory apply to all SSLSupport instances it creates.
 */
public interface SSLSupportFactory {
	
	/**
	 * Create a new instance of an SSLSupport and return it.
	 */
	public SSLSupport newSSLSupport () 
		throws SSLException; 
	
	/**
	 * Add a CertificateEvent Handler to all instances created by this factory.
	 */
	public void addCertificateEventHandler (CertificateEventHandler h);
	
	/**
	 * Set the EncryptionKeyManager to use, rather than the default.
	 */
	public void setEncryptionKeyManager (EncryptionKeyManager ekm); 
	
	/**
	 * Get the EncryptionKeyManager that this is using. 
	 */
	public EncryptionKeyManager getEncryptionKeyManager ();
	
	/**
	 * This method tells the factory if SSLV2 is enabled or DISABLED (all sessions created, will either have to or won't allow SSLV2)
	 */
	public void enableV2(boolean b); 
	 
	 
	/**
	 * Check to see if SSLV2 is enabled 
	 */
	public boolean isV2Enabled();

	/**
	 * This method tells the factory if TLS is enabled or DISABLED (all sessions created will have to or won't allow TLS)
	 */
	public void enableTLS(boolean b);
	
	/**
	 * Check to see if TLS is enabled	
	 */	
	public boolean isTLSEnabled();
	 
}
