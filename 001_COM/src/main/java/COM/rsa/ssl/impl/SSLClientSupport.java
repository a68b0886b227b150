package COM.rsa.ssl.impl;

/**
 * Defines the interface between the SSL package and an SSL client.
 *
 */
public abstract class SSLClientSupport extends SSLSupport {

  /**
   * Subclasses supply the cipher suites, compression methods and certificate check. Every other
   * method has a default that returns null, false, true or nothing.
   */
  protected SSLClientSupport() {}

  /**
   * Return an object with information about the last SSLSession resumed by this
   * client.
   */
  public SSLSession getCachedSession() throws SSLException {
    // The default has no cached session and returns null.
    return null;
  }

	/**
	 * Returns the name of the encryption device that this client supports.
	 * <P>
	 * Null will force software based encryption. 
	 */
	public String getCipherDevice() {
		// Null until setCipherDevice is called, which per the field's use means software
		// encryption.
		return device; 
	}

  /**
   * Return an array of cipher suites, ordered from most to least preferred, that
   * specifies the types of keys and encryption algorithms that this client is
   * willing to use.
   *
   * The client will negotiate with the server and select a mutually compatible
   * cipher suite.  If no mutually compatible cipher suite can be found, a
   * handshake failure error will be generated.
   */
  public abstract CipherSuite[] getCipherSuites() throws SSLException;

  /**
	 * Return an array of compression methods, ordered from most to least
	 * preferred, that this client is willing to use.
   *
   * The client will negotiate with the server and select a mutually compatible
   * compression method.  If no mutually compatible compression method can be
   * found, a handshake failure error will be generated.
   */
  public abstract CompressionMethod[] getCompressionMethods() throws SSLException;

  /**
	 * Return an object supporting Fortezza capability.  The default
   * implementation returns null, which indicates to the SSL package that Fortezza
   * is not being used.
   */
  public Fortezza getFortezza() throws SSLException {
    // Null here means Fortezza is not used.
    return null;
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
	 * Set the client's current cipher suite and compression method.
	 *
	 * @param cs The last cipher suite negotiated.
	 * @param cm The last compression method negotiated.
   */
  public void setParameters(CipherSuite cs,
			     CompressionMethod cm) throws SSLException {}

  /**
   * Decide to trust or not trust the server based on the provided certificate
   * chain.
   *
   * If the subclass decides it trusts the certificate chain, it returns
   * normally.  Otherwise, it should throw an SSLException.
   * 
   * @param cc Certificate chain to validate.
   * @param pv Version of the protocol.
   * @exception SSLException Thrown if the client decides the certificate chain
   *   is not trustable.
	 */
	public abstract void acceptCertificate(ASN1Cert [] cc, ProtocolVersion pv)
    throws SSLException;

  /**
   * Get the public key from a certificate given by the server.
   * <p> 
	 * The subclass implementation of acceptCertificate should probably store a
   * reference to the public key for use by this method.  A client should be able
   * to use this key to encrypt the premaster secret during the handshake.
   *
   * @return The server's public key.
	 */
  public JPublicKey getServerKey() throws SSLException {
    // Meant to return the key kept by acceptCertificate. The default returns null.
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
	 * Get the information necessary for the client to perform an ephemeral
   * Diffie-Hellman key exchange with the server.
   *
   * @return The information needed by a client with an ephemeral
   *   Diffie-Hellman ciphersuite so that it can agree on a premaster secret with
   *   the server.
   */
  public DiffieHellman getServerDiffieHellman() throws SSLException {
    // The default has no ephemeral Diffie-Hellman values and returns null.
    return null;
  }

	/**
	 * Derive a public key from the key data presented to the client by the server
	 * and return it to the SSL package.
   *
   * @param keyType The X.509 identifier for the type of key.
   * @param keydata The key data.
   * @return The public key.
   */
	public JPublicKey decodePublicKey(byte[] keyType, byte[] keydata)
    throws SSLException {
		// The default decodes nothing and returns null.
		return null;
	}

  /**
   * Return objects representing a DH public and private key.
   *
   * @param p A prime number in DH parameters.
   * @param g A generator in DH parameters.
   * @param Y Server DH public key.  Y = g^X mod p.
   *
   * @return The Diffie-Hellman object.
   */
  public DiffieHellman createDiffieHellman(byte[] p, byte[] g, byte[] Y)
    throws SSLException {
    // p, g and Y arrive as raw byte arrays from the server. The default builds nothing and returns
    // null.
    return null;
  }

  /**
	 * Return the client's certificate chain including the intermediate certs.
   *
   * @param acceptableTypes The client certificate types that the server
   *   is prepared to accept.
   *
   * @param acceptableAuthorities The certificate authorities that the server
   *   wishes to accept.
	 *
	 * @return The certificate chain (or null if we do not have one).
   *   The first element, <code>rval[0]</code>, contains the client's certificate.
	 */
	public ASN1Cert [] getCertificateChain(ClientCertificateType[] acceptableTypes,
    DistinguishedName[] acceptableAuthorities)
    throws SSLException {
		// Null means the client presents no certificate. When a chain is returned, element 0 is
		// the client's own certificate.
		return null;
	}

  /**
	 * Get the private key for the client certificate so client can sign
	 * data for client authentication.
   *
   * @return The private key corresponding to the public key returned
   *   by <code>getCertificateChain()</code>
   */
  public JPrivateKey getClientSigningKey() throws SSLException {
    // Must match the public key in element 0 of getCertificateChain. The default returns null.
    return null;
  }

  /**
   * Return a boolean to indicate whether the first client key exchange
   * should send the Diffie-Hellman public value (Yc).
   *
   * @return If true the Yc value will be sent if the client uses
	 * Diffie-Hellman key exchange with any certificate type. If false, only
	 * send if the client certificate type has no Diffie-Hellman component
	 * (e.g., RSA).
	 */
	 public boolean didSendClientDHPublic() throws SSLException {
		// The default false sends Yc only for certificate types without a Diffie-Hellman
		// component.
		return false;
	}

  /**
   * The server has just created a new SSL session based on the current
   * connection.  The client may cache this session for later resumption
   * with the server.
   *
   * @param sess An object describing the new SSL session.
   */
  public void cacheSession(SSLSession sess) throws SSLException {}

	/**
	 * Return true if the client will support SSLv2
	 */
	 public boolean isV2Enabled() {
		// SSLv2 is on by default for the client.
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
