package COM.rsa.ssl.crypto;

import COM.rsa.cert.CertificateException;
import COM.rsa.cert.X509Certificate;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.CertificateEventHandler;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.impl.SSLSupport;
import COM.rsa.ssl.impl.SSLSupportFactory;
import COM.rsa.ssl.internal.EncryptionKeyManager;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An SSLSupportFactory implementation which builds JSAFE implementations
 * of client-side SSLSupport objects.
 **/
public class JSAFE_SSLClientSupportFactory
    implements SSLSupportFactory
{

    /**
     * The session cache.
     */
    protected Hashtable sessionCache;

    /**
     * The long of time after which a cached session will be invalidated.
     */
    protected long maximumCacheTime = -1;

    /**
     * The device to cipher the SSL channel.
     */
    private String device = "Java";

    /**
     * The supported cipher suites.
     */
    protected CipherSuite[] cipherSuites;

    /**
     * The supported compression methods.
     */
    protected CompressionMethod[] compressionMethods;

    /**
     * The trusted certificate authorities.
     */
    protected Hashtable caCerts;

    /**
     * The verifier to use.
     */
    protected CertificateVerifier verifier;

    /**
     * Our certificate chain.
     */
    ASN1Cert[] certificateChain;

    /**
     * Our private key.
     */
    JPrivateKey certificateKey;

    /**
     * The flags.
     */
    protected int flags;

    /**
     * SSLv2 Enabled?
     */
    private boolean version2 = true;

    /**
     * The registered certificate event handlers.
     */
    private Vector certHandlers;

    /**
     * TLS Enabled?
     */
    private boolean tls = false;

    /**
     * Default constructor.
     */
    public JSAFE_SSLClientSupportFactory()
    {
	/*
	 * By default, have no cached sessions.
	 */
	sessionCache = new Hashtable();

	/*
	 * And start with no CA certificates.
	 */
	caCerts = new Hashtable();

	/*
	 * And enable all cipher suites.
	 */
	this.cipherSuites = JSAFE_CipherSuite.CIPHER_SUITES_RSA_WITH_ALL;

	/*
	 * And with the null compression method only.
	 */
	this.compressionMethods = CompressionMethod.COMPRESSION_METHODS_NULL;
    }

    /**
     * Change the list of supported cipher suites in priority order.
     *
     * @param cipherSuites  The new list of cipher suites.
     **/
    public void setCipherSuites(CipherSuite[] cipherSuites)
    {
	this.cipherSuites = cipherSuites;
    }

    /**
     * Set the cipher device to be used in this factory. All SSL channels
     * instantiated by this factory will use the cipher device specified.
     *
     * @param device  The cipher device to be used.
     */
    public void setCipherDevice(String device)
    {
	this.device = device;
    }

    /**
     * Get the name of the device used for ciphering the traffic in this
     * factory (a String).
     */
    public String getCipherDevice()
    {
	return device;
    }

    /**
     * Change the list of supported compression methods.
     *
     * @param compressionMethods  The new list of compression methods.
     **/
    public void setCompressionMethods(CompressionMethod[]
				      compressionMethods)
    {
	this.compressionMethods = compressionMethods;
    }

    /**
     * Add a trusted certificate authority to our store.
     *
     * @param caCert  X509 certificate, encoded.
     *
     * @throws  CertificateException on bad certificates.
     * @throws  SSLException on internal errors.
     **/
    public void addCACertificate(byte[] caCert)
	throws CertificateException,
	       SSLException
    {
	X509Certificate		cert = new X509Certificate();

	try
	{
	    cert = new X509Certificate(caCert, 0, 0);

	    if (cert.checkValidityDate(new Date()))
		caCerts.put(cert.getSubjectName().toString(), cert);
	}
	catch (CertificateException ce)
	{
	    throw (ce);
	}
	catch (Exception e)
	{
	    throw new AlertException("Fatal JSAFE exception.",
					  AlertLevel.FATAL,
					  AlertDescription.INTERNAL_ERROR);
	}
    }

    /**
     * Remove a trusted certificate authority from our store.
     *
     * @param caCert  X509 certificate, encoded.
     *
     * @throws  CertificateException on bad certificates.
     * @throws  SSLException on internal errors.
     **/
    public void removeCACertificate(byte[] caCert)
	throws CertificateException,
	       SSLException
    {
	X509Certificate		cert = new X509Certificate();

	try
	{
	    cert = new X509Certificate(caCert, 0, 0);

	    caCerts.remove(cert.getSubjectName().toString());
	}
	catch (CertificateException ce)
	{
	    throw (ce);
	}
	catch (Exception e)
	{
	    throw new AlertException("Fatal JSAFE exception.",
					  AlertLevel.FATAL,
					  AlertDescription.INTERNAL_ERROR);
	}
    }

    /**
     * Add a client certificate, with its corresponding private key.
     *
     * @param certificateChain  This parameter takes in a sequence of
     * 				certificates encoded in ASN.1 DER, representing
     * 				a cascading collection of CA endorsements of
     * 				that chain, as well as the desired client
     * 				certificate.  They must be ordered in reverse
     * 				order from the client certificate to the
     * 				certificate of the CA endorsement; i.e.,
     * 				leaf certificate first.
     *
     * @param privateKey  The JSAFE_PrivateKey corresponding to the
     * 			  leaf certificate of the chain.
     *
     * @throws  SSLException if the certificate(s) cannot be parsed,
     *		or the private key is unable to be accessed.
     **/
    public void addCertificateChain(byte[][] certificateChain,
				    JSAFE_PrivateKey privateKey)
	throws SSLException
    {
	ASN1Cert[]	chain = new ASN1Cert[certificateChain.length];

	for (int i = 0 ; i < certificateChain.length ; i++)
	    chain[i] = new ASN1Cert(certificateChain[i]);

	this.certificateChain = chain;
	this.certificateKey = new JKey(privateKey);
    }

    /**
     * Set the maximum length of time that a session should be allowed to
     * be cached.
     *
     * @param milliseconds  Maximum length of time in milliseconds that
     *                      a session will remain in the cache.  Session
     *			    caching is disabled if this is zero; a negative
     * 			    value (the default) means no time limit.
     *
     * @see #purge
     **/
    public synchronized void setMaximumCacheTime(long milliseconds)
    {
	this.maximumCacheTime = milliseconds;
    }

    /**
     * Get the maximum length of time that a session will be allowed to be
     * cached.
     *
     * @return Maximum length of time in milliseconds that a session will
     *         remain in the cache.
     **/
    public synchronized long getMaximumCacheTime()
    {
	return maximumCacheTime;
    }

    /**
     * Purge the session cache of all sessions that have been cached for
     * at least the given time.
     *
     * @param milliseconds  Age in milliseconds at which a cached session
     *                      is purged.  Zero or less flushes the whole
     *			    cache.
     *
     * @see #setMaximumCacheTime
     **/
    public synchronized void purge(long milliseconds)
    {
	/*
	 * If milliseconds is zero or less, then we simply flush the cache of
	 * all cached sessions.
	 */
	if(milliseconds <= 0)
	{
	    sessionCache.clear();
	    return;
	}

	long	now = System.currentTimeMillis();

	/*
	 * Collect the sessions to be removed first, so the enumeration is
	 * not disturbed while removing.
	 */
	Vector	v = new Vector();

	for(Enumeration e = sessionCache.keys() ; e.hasMoreElements() ; )
	{
	    String	sessionID = (String)e.nextElement();
	    SSLSession	sessionData = (SSLSession)sessionCache.get(sessionID);
	    long	diff = now - sessionData.getWhen();

	    if(diff >= milliseconds)
		v.addElement(sessionID);
	}

	/*
	 * Ok, now remove them.
	 */
	for(Enumeration e = v.elements() ; e.hasMoreElements() ; )
	    sessionCache.remove(e.nextElement());
    }

    /**
     * Set any post-verifications that need to occur after basic certificate
     * verification.  This is often used to verify the peer of the
     * SSL connection by checking to see that his public key is in a
     * private database, etc.
     *
     * @param	v	The CertificateVerifier implementation.  Set to
     * 			null if you do not wish to have post-verification
     * 			performed.
     *
     * @see CertificateVerifier
     *
     **/
    public void setPostVerifier(CertificateVerifier v)
    {
	verifier = v;
    }

    /**
     * Gets the post-verifier routine.
     *
     * @return	The post-verifier routine, if set. Null otherwise.
     *
     * @see CertificateVerifier
     *
     **/
    public CertificateVerifier getPostVerifier()
    {
	return verifier;
    }


    /**
     * Set the low-level control flags for the SSL channels instantiated
     * by this factory.
     *
     * @param flags  Bitwise OR of the flags you want enabled.
     * @see SSLSocket
     **/
    public synchronized void setFlags(int flags)
    {
	this.flags = flags;
    }

    /**
     * Get the low-level control flags that this factory uses.
     *
     * @return The flags.
     * @see SSLSocket
     **/
    public synchronized int getFlags()
    {
	return flags;
    }

    /**
     * Return a string representation of this factory.
     **/
    public String toString()
    {
	StringBuffer	b = new StringBuffer();

	b.append("JSAFE_SSLClientSupportFactory[cipherSuites={");
	for(int i = 0 ; i < cipherSuites.length ; i++)
	{
	    if(i > 0)
		b.append(",");
	    b.append(cipherSuites[i]);
	}
	b.append("},compressionMethods={");
	for(int i = 0 ; i < compressionMethods.length ; i++)
	{
	    if(i > 0)
		b.append(",");
	    b.append(compressionMethods[i]);
	}
	b.append("},cached=").append(sessionCache.size()).append("]");

	return b.toString();
    }


    /**
     * Create a new SSLSupport object, to be plugged into a client
     * context.
     **/
    public SSLSupport newSSLSupport()
    {
	/*
	 * Return the SSLSupport.
	 */
	return new JSSLClientSupport(this);
    }

    /**
     * Cache a session for future use.
     *
     * @param	socket	The socket.
     * @param	data	The session data.
     **/
    protected synchronized void cache(SSLSocket socket, SSLSession data)
    {
	// Do nothing if the cache time is zero.
	if (maximumCacheTime == 0)
	    return;

	if(data != null)
	    sessionCache.put(hashCode(socket), data);
	else
	    sessionCache.remove(hashCode(socket));
    }

    /**
     * Retrieve a session from the cache.
     *
     * @param	socket	The socket.
     * @return		The session data if cached and not expired, otherwise null.
     **/
    protected synchronized SSLSession get(SSLSocket socket)
    {
	SSLSession	e = (SSLSession)sessionCache.get(hashCode(socket));
	long		s = System.currentTimeMillis();

	// Absent, or expired when a time limit is set.
	if(e == null || ((maximumCacheTime >= 0) &&
			 ((s - e.getWhen()) >= maximumCacheTime)))
	    return null;

	// Got a valid cache entry.
	return e;
    }


    /**
     * Create a session id from the <peer>:<port> string.  This lets us
     * uniquely identify sessions.
     *
     * @param	socket	The socket.
     * @return		The session identifier.
     **/
    protected static String hashCode(SSLSocket socket)
    {
	return new StringBuffer(socket.getInetAddress().getHostAddress()).
	    append(":").append(socket.getPort()).toString();
    }

    /**
     * Verifies the certificate provided by the other end of the SSL
     * connection.  This factory accepts no certificate here.
     *
     * @param	skyeCertificate		The certificate to be checked.
     * @return				Always false.
     **/
    protected boolean verifyCertificate(X509Certificate skyeCertificate)
	throws CertificateException
    {
        return false;
    }

    /**
     * Post-verifies the certificate if a CertificateVerifier object has
     * been set.
     *
     * @param	skyeCertificate		The certificate to be checked.
     **/
    protected void postVerify(X509Certificate skyeCertificate)
    	throws SSLException
    {
	try {
	    if (verifier != null) verifier.verify(skyeCertificate);
	} catch (SSLException ce) {
            throw ce;
        }
    }

    /**
     * Registers a handler for certificate events.
     *
     * @param then The handler.
     **/
    public void addCertificateEventHandler(CertificateEventHandler then) {
        if (certHandlers == null) certHandlers = new Vector();
        certHandlers.addElement(then);
    }

    /**
     * Returns the registered certificate event handlers.
     *
     * @return The vector of event handlers, or null if none registered.
     **/
    protected Vector getCertificateEventHandlers() {
        return certHandlers;
    }
    /**
     * Set the EncryptionKeyManager to use.  Has no effect on this
     * factory.
     *
     * @param eManager The EncryptionKeyManager.
     **/
    public void setEncryptionKeyManager(EncryptionKeyManager eManager)
    {
    }

    /**
     * Get the EncryptionKeyManager used by this factory.
     *
     * @return Always null.
     **/
    public EncryptionKeyManager getEncryptionKeyManager()
    {
        return null;
    }

    /**
     * Determines if SSLv2 is enabled for this factory.
     *
     * @return True if SSLv2 is enabled on this factory, false otherwise.
     **/
    public boolean isV2Enabled() {
	return version2;
    }

    /**
     * Enables or disables SSLv2 for this factory.
     *
     * @param yes     True enables SSLv2 in the factory, false disables.
     **/
    public void enableV2(boolean yes) {
	this.version2 = yes;
    }

    /**
     * Sets TLS support for this factory.
     *
     * @param yes Set to true to add support.
     **/
    public void enableTLS(boolean yes) {
	this.tls = yes;
    }

    /**
     * Gets TLS support for this factory.
     **/
    public boolean isTLSEnabled() {
	return this.tls;
    }

}
