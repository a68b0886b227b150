package COM.rsa.ssl.impl;

import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.internal.EncryptionKeyManager;

/**
 *
 * Defines the interface between the SSL classes and an SSL server.
 *
 */

public abstract class SSLServerSupport extends SSLSupport {
	/**
	 * This value indicates that the server does not need the client to 
	 * authenticate itself.
	 */
 	public static final int CLIENT_AUTHENTICATION_NONE = 0;
 
	/**
	 * This value indicates that the server would like the client to 
	 * authenticate itself.
	 */
 	public static final int CLIENT_AUTHENTICATION_REQUESTED = 1;
 
	/**
	 * This value indicates that the server requires the client to 
	 * authenticate itself.
	 */
 	public static final int CLIENT_AUTHENTICATION_REQUIRED = 2;
 	
	/**
	 * Subclasses must supply selectCipherSuite, selectCompressionMethod and
	 * getServerDiffieHellman. The other methods have defaults.
	 */
	protected SSLServerSupport() {}

  /**
   * Attempt to resume the SSL session whose <CODE>SessionID</CODE> is specified.
   *
   * <P> Null should be returned if no cached session can be resumed.
   *
   * @param id A session whose ID was sent in the SSL
   *   handshake. This <CODE>SessionID</CODE> will be <CODE>EMPTY_SESSION_ID</CODE>
   *   if the client will not be resuming an existing session.
  */
	public SSLSession getCachedSession(SessionID id) throws SSLException {
		// The id may be EMPTY_SESSION_ID when the client is not resuming. The default never
		// resumes and returns null.
		return null;
	}

	/**
	 * Allocate a new session ID. 
	 * 
	 */
	public SessionID allocateSessionID() throws SSLException {
		// The default allocates nothing and returns null.
		return null;
	}

	/**
	 * Returns the name of the encryption device that this server uses.
	 * Null means software based encryption.
	 */
	public String getCipherDevice() {
		// Null until setCipherDevice is called, which per the field's use means software
		// encryption.
		return device;
	}

	/**
	 * Specify the name of the cipher device to use for processing.
   *
   * @param device The JSAFE onboard device to use for cryptographic
   *   operations or null for software encryption.
   */
	public void setCipherDevice(String device) {
		// Passing null selects software encryption.
		this.device = device;
	}

	/**
	 * Return an object supporting Fortezza capability.  The default
	 * implementation returns null, which indicates to the SSL class that Fortezza
	 * isn't really being used (the default).
	 */
	public Fortezza getFortezza() throws SSLException {
		// Null here means Fortezza is not used.
		return null;
	}

	/**
	 * Decide which cipher suite to use based on the client's preferences.
	 * 
	 * @param cipherSuites Array of <CODE>CipherSuite</CODE> options.
	 *		<code>cipherSuites[0]</code> is the client's 
	 *		<em>first</em> choice.
	 *
	 * @return The cipher suite to use for the session.
	 *		This method should throw an <CODE>SSLException</CODE> if no
	 *		acceptable client options. 		
	 */
	public abstract CipherSuite selectCipherSuite(CipherSuite[] cipherSuites)
		throws SSLException;

	/**
	 * Decide which compression method to use based on the client's preference.
	 * 
	 * @param compressionMethods Array of <CODE>CompressionMethod</CODE> 
	 *		options. <code>compressionMethods[0]</code> is
	 *		the client's <em>first</em> choice.
	 *
	 * @return The compression method to use for the session.
	 *		This method should throw an <CODE>SSLException</CODE> if no
	 *		methods are acceptable.
	 */
	public abstract CompressionMethod selectCompressionMethod(
		CompressionMethod[] compressionMethods) throws SSLException;

	/**
	 *@return The set of certificates the server should use to authenticate itself.
	 * @exception SSLException Thrown if no certificate chain appropriate
	 * for the given signature and Diffie-Hellman algorithms can be found.
	 */
	public ASN1Cert [] getCertificateChain() throws SSLException {
		// The default has no chain and returns null.
		return null;
	}

	/**
	 * Return the private key, if any, that corresponds to the chain
	 * returned by {@link #getCertificateChain() getCertificateChain()}.
	 *
	 * @exception SSLException if no key can be found.
	 */
	public JPrivateKey getServerKey() throws SSLException {
		// Must pair with the chain from getCertificateChain. The default returns null.
		return null;
	}

	/**
	 * Return true if the public key derived from the server's certificates may
	 * only be used for signing and not for encryption.
	 */
	public boolean isServerKeySigningOnly() throws SSLException {
		// The default treats the server key as usable for encryption as well as signing.
		return false;
	}

	/**
	 * Return the parameters for an ephemeral Diffie-Hellman key pair.
	 *
	 * @return an appropriate set of Diffie-Hellman parameters.
	 * @exception SSLException if no appropriate parameters can be found.
	 */
	public abstract DiffieHellman getServerDiffieHellman()
		throws SSLException;

	/**
	 * Generate a temporary key pair for public/private key cipher suites.
	 * The default implementation just returns null.
	 *
	 * @return a public/private pair to use for encrypting the
	 * ClientMasterKey as part of an SSLv2 handshake.
	 */
	public JKeyPair generateKeyPair() throws SSLException {
		// Used only for the SSLv2 handshake. The default returns null.
		return null;
	}

	/**
	 * Generate a temporary Diffie-Hellman set of parameters and keys.
	 * The default implementation just returns null.
	 *
	 * @return a Diffie-Hellman value to use as part of an SSLv2 handshake.
	 */
	public DiffieHellman generateDiffieHellman() throws SSLException {
		// Used only for the SSLv2 handshake. The default returns null.
		return null;
	}

	/**
	 * Return whether the server wants the client to authenticate itself.
	 * possible values are: CLIENT_AUTHENTICATION_NONE,
	 * 	CLIENT_AUTHENTICATION_REQUESTED, and
	 * 	CLIENT_AUTHENTICATION_REQUIRED.
	 */
	public int requireClientCertificate() throws SSLException {
		// Must return one of the three CLIENT_AUTHENTICATION constants. The default does not ask
		// for a client certificate.
		return CLIENT_AUTHENTICATION_NONE;
	}

	/**
	 * List of acceptable certificate types that the client can use.
	 *
	 * @return A list of certificate types the server prefers the client use, in
	 *         order of preference.
	 */
	public ClientCertificateType[] getPreferredTypes()
		throws SSLException {
		// The default gives no preferred types and returns null.
		return null;
	}

	/**
	 * List of names of trusted Certificate Authorities.
	 *
	 * @return An array of X.500 distinguished names for Certificate Authorities
	 *         that the server finds acceptable.
	 */
	public DistinguishedName[] getAcceptableAuthorities() throws SSLException {
		// The default names no authorities and returns null.
		return null;
	}

  /**
   * Decide whether to trust the client based on the provided certificate chain.
   *
   * @param cc Certificate chain to validate.
   *   The first element, <code>cc[0]</code>, is the client certificate.
   * @exception SSLException Thrown if the certificate chain is not acceptable.
   */
	public void acceptCertificate(ASN1Cert [] cc) throws SSLException {}
	
	/**
	 * Get the public signing key from the Client Certificate, to be used to
	 * verify the client's DH key exchange.
	 *
	 * @exception SSLException Thrown if no key can be found.
	 */
	public JPublicKey getClientSigningKey() throws SSLException {
		// The default has no client signing key and returns null.
		return null;
	}

	public byte[] getClientDHYc() throws SSLException {
		// The default returns null.
		return null;
	}

	/**
	 * Stores a new SSL session in the server's session cache for later
	 * resumption.
	 *
	 * @param sess An object describing the new SSL session.  If the server wishes
	 *   to permit the resumption of a session in a multithreaded application, it
	 *   <B>must</B> synchronize this method.
	 */
	public void cacheSession(SSLSession sess) throws SSLException {}

	/**
	 *
	 * This method returns the <CODE>EncryptionKeyManager</CODE> that describes the
	 * server's key generation policy.
	 *
	 * The implementation in <CODE>SSLServerSupport</CODE> returns a fresh
	 * instance of <CODE>EncryptionKeyManager</CODE> using the global random
	 * generator.
	 *
	 * @return The representation of the key generation policy that the server
	 *   should follow.
	 */
	public EncryptionKeyManager getEncryptionKeyManager() {
		// Each call returns a new manager, but all of them share the single GlobalRandom.prng.
		return new EncryptionKeyManager(GlobalRandom.prng);
	}

	/**
	 * Return true if the server will support SSLv2
	 */
	public boolean isV2Enabled() {
		// SSLv2 is on by default for the server.
		return true;
	}

	/**
	 * Return true if the server will allow peers to renegotiate the socket.
	 */
	public boolean allowRenegotiation() {
		// Renegotiation is allowed by default.
		return true;
	}

	/**
	 * Return true to enable the TLS protocol.
	 */
	public boolean enableTLS() {
		// TLS is off by default and must be enabled by overriding this.
		return false;
	}

	/**
	 * Shared by getCipherDevice and setCipherDevice and null by default.
	 */
	private String device;
}
