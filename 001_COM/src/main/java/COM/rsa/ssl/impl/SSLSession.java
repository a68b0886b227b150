package COM.rsa.ssl.impl;

/**
 * Describes an SSL session.
 *
 */
public class SSLSession {
	/**
	 * Immutable after construction. The arrays are kept by reference, and the getters return those
	 * same arrays.
	 */
	private SessionID sessionID;
	private ASN1Cert [] peerCertificate;
	private byte[] masterSecret;
	private long when;

	/**
	 * Construct an session object with the specified attributes, stamped with
	 * the current time.
	 * 
	 * @param id The identifier of the session.
	 * @param peercert The remote peer's certificate.
	 * @param master The session's master secret from which all keys
	 *   are derived.
	 */
	public SSLSession (SessionID id,
			ASN1Cert[] peercert,
			byte [] master)
	{
		// Stamps the session with the current time in milliseconds since the epoch.
		this (id, peercert, master, System.currentTimeMillis ());
	}

	public SSLSession (SessionID id, ASN1Cert[] peercert,
	byte[] master, long when)
	{
		// No argument is checked or copied.
		this.sessionID = id;
		this.peerCertificate = peercert;
		this.masterSecret = master;
		this.when = when;
	}

	/**
	 * Return a unique identifier describing this session.
	 */
	public SessionID getSessionID()
	{
		return sessionID;
	}

	/**
	 * Return the certificate chain of the peer in this session.
	 */
	public ASN1Cert [] getPeerCertificate()
	{
		return peerCertificate;
	}
	
	/**
	 * Return the master secret for this session.
	 */
	public byte[] getMasterSecret()
	{
		// This is the array held by the session, so any change to it changes the session.
		return masterSecret;
	}
	
	/**
	 * Creation time in milliseconds since the epoch, as passed in or stamped by the three-argument
	 * constructor.
	 */
	public long getWhen() {
		return when;
	}
}
