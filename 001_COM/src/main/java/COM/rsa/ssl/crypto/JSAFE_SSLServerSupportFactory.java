package COM.rsa.ssl.crypto;

import COM.rsa.cert.CertificateException;
import COM.rsa.cert.X500Name;
import COM.rsa.cert.X509Certificate;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.CertificateEventHandler;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.IsExportable;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.impl.SSLSupport;
import COM.rsa.ssl.impl.SSLSupportFactory;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.EncryptionKeyManager;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.security.util.DerOutputStream;

/**
 * An SSLSupportFactory implementation which builds JSAFE implementations
 * of server-side SSLSupport objects.
 **/
public class JSAFE_SSLServerSupportFactory
    implements SSLSupportFactory
{
    /**
     * The session cache.
     */
    Hashtable sessionCache;

    /**
     * The trusted certificates.
     */
    Hashtable caCerts;

    /**
     * The supported cipher suites.
     */
    CipherSuite[] cipherSuites;

    /**
     * The supported compression methods.
     */
    CompressionMethod[] compressionMethods;

    /**
     * Session ID generation.
     */
    private long	sessionID;

    /**
     * Unique factory ID allocation.
     */
    private long	factoryID;
    private static long	staticFactoryID;

    /**
     * The long of time after which a cached session will be invalidated.
     */
    protected long maximumCacheTime = -1;

    /**
     * The device to cipher the SSL channel.
     */
    private String device = "Java";

    /**
     * The registered certificate event handlers.
     */
    private Vector certHandlers;

    /**
     * The verifier to use.
     */
    protected CertificateVerifier verifier;

    /**
     * Our private key.
     */
    JPrivateKey serverKey;

    /**
     * Our certificate chain.
     */
    ASN1Cert[] certificateChain;

    /**
     * The flags.
     */
    protected int flags;

    /**
     * Authentication mode.
     */
    protected int auth;

    /**
     * The encryption key manager, if any.
     */
    private EncryptionKeyManager keyManager;

    /**
     * V2 Enabled?
     */
    private boolean version2 = true;

    /**
     * TLS Enabled?
     */
    private boolean tls = false;

    /**
     * Allow renegotiation?
     */
    private boolean allowReneg = true;

    /**
     * Default constructor.
     */
    public JSAFE_SSLServerSupportFactory()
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

	/*
	 * Start at session ID zero.
	 */
	sessionID = 0;
	factoryID = allocateFactoryID();
    }

    /**
     * Change the list of supported cipher suites in order of
     * priority (most important first).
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
     * Add a trusted certificate.
     *
     * @param caCert  X509 certificate.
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
		caCerts.put(cert.getSubjectName().toString(),cert);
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
     * Remove a trusted certificate.
     *
     * @param caCert  X509 certificate.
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
	    throw ce;
	}
	catch (Exception e)
	{
	    throw new AlertException("Fatal JSAFE exception.",
					  AlertLevel.FATAL,
					  AlertDescription.INTERNAL_ERROR);
	}
    }

    /**
     * Add a server certificate, with its corresponding private key.
     *
     * @param certificateChain  This parameter takes in a sequence of
     * 				certificates encoded in ASN.1 DER, representing
     * 				a cascading collection of CA endorsements of
     * 				that chain, as well as the desired server
     * 				certificate.  They must be ordered in reverse
     * 				order from the server certificate to the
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
	this.serverKey = new JKey(privateKey);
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
     *                      is purged.
     *
     * @see #setMaximumCacheTime
     **/
    public synchronized void purge(long milliseconds)
    {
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
     * Set the client authentication mode used by the SSL channels
     * instantiated by this factory.
     *
     * @param mode The authentication mode.
     * @see SSLSocket
     **/
    public synchronized void setClientAuthentication(int mode)
    {
	this.auth = mode;
    }

    /**
     * Get the client authentication mode used by the SSL channels
     * instantiated by this factory.
     *
     * @return The authentication mode.
     * @see SSLSocket
     **/
    public synchronized int getClientAuthentication()
    {
	return this.auth;
    }

    /**
     * Return a string representation of this factory.
     **/
    public String toString()
    {
	StringBuffer	b = new StringBuffer();

	b.append("JSAFE_SSLServerSupportFactory[cipherSuites={");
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
     * Create a new SSLSupport object, to be plugged into a server
     * context.
     *
     * If no EncryptionKeyManager is set, one is created when an
     * exportable cipher suite is enabled or the server key may only
     * be used for signing.
     *
     * @throws SSLException if the certificate chain is missing.
     **/
    public SSLSupport newSSLSupport()
    	throws SSLException
    {
	if (keyManager == null) {
	    boolean requireManager = false;

	    for (int i = 0; i < cipherSuites.length; i++) {
		try {
		    if (cipherSuites[i].getIsExportable().
			equals(IsExportable.TRUE)) {
			requireManager = true;
		    }
		} catch (SSLException ssle) {
		    // Suites whose exportability cannot be determined are skipped.
		}
	    }

	    if (certificateChain == null) {
		throw new SSLException("Empty or missing certificate chain");
	    }

	    if (certificateChain[0].isServerKeySigningOnly()) {
		requireManager = true;
	    }

	    if (requireManager) {
		EncryptionKeyManager eManager =
		    new EncryptionKeyManager(GlobalRandom.prng);
		setEncryptionKeyManager(eManager);
	    }
	}

        return new JSSLServerSupport(this);
    }

    /**
     * Allocate a factory ID.
     */
    protected synchronized static long allocateFactoryID()
    {
	return staticFactoryID++;
    }

    /**
     * Create a session ID.
     *
     * @return	Session ID.
     **/
    protected synchronized byte[] allocateSessionID()
    {
	/*
	 * SessionID layout (24 bytes):
	 *   bytes 0-7:   factory ID (low 7 bytes written)
	 *   bytes 8-15:  per-factory session counter (low 7 bytes written)
	 *   bytes 16-23: random data
	 */
	byte[]		sessionNumber = new byte[24];

	sessionID++;
	byte[]	t = new byte[8];
	GlobalRandom.prng.nextBytes(t);

	/*
	 * Append the session and factory data.
	 */
	for(int i = 0 ; i < 7 ; i++)
	{
	    sessionNumber[i] = (byte)(factoryID >> (i * 8));
	    sessionNumber[8+i]= (byte)(sessionID >> (i * 8));
	}

	System.arraycopy(t, 0, sessionNumber, 16, 8);

	return sessionNumber;
    }

    /**
     * Cache a session for future use.
     *
     * @param	sessionID	The SSL session ID
     * @param	data	The session data.
     **/
    protected synchronized void cache(SessionID sessionID, SSLSession data)
    {
	// Do nothing if the cache time is zero.
	if (maximumCacheTime == 0)
	    return;

	if(data != null)
	    sessionCache.put(sessionID.toString(), data);
	else if(sessionID != null)
	    sessionCache.remove(sessionID.toString());
    }

    /**
     * Retrieve a session from the cache.
     *
     * @param	sessionID	The SSL session ID
     * @return		The session data if cached and not expired, otherwise null.
     **/
    protected synchronized SSLSession get(SessionID sessionID)
    {
	SSLSession	e = (SSLSession)sessionCache.get(sessionID.toString());
	long		s = System.currentTimeMillis();

	// Absent, or expired when a time limit is set.
	if(e == null || ((maximumCacheTime >= 0) &&
			 ((s - e.getWhen()) >= maximumCacheTime)))
	    return null;

	// Got a valid cache entry.
	return e;
    }

    /**
     * Get a set of encoded X.500 Distinguished Names for trusted CAs.
     **/
    protected byte[][] getCANames()
    	throws SSLException
    {
	synchronized(caCerts)
	{
	    byte[][] b = new byte[caCerts.size()][];
	    int i = 0;

	    for(Enumeration e = caCerts.elements() ; e.hasMoreElements() ; )
	    {
		X509Certificate cert = (X509Certificate)e.nextElement();
		try
		{
		    X500Name name = cert.getSubjectName();
		    ByteArrayOutputStream out = new DerOutputStream();
		    byte[] tmp = new byte[name.getDERLen(0)];
		    out.write(tmp, 0, name.getDEREncoding(tmp, 0, 0));
		    b[i++] = out.toByteArray();
		}
		catch(Exception ex)
		{
		    throw new AlertException("Fatal JSAFE exception.",
						  AlertLevel.FATAL,
						  AlertDescription.INTERNAL_ERROR);
		}
	    }
	    return b;
	}
    }

    /**
     * Verifies the certificate provided by the other end of the SSL
     * connection.  The certificate is valid when:
     * <P><UL><LI>
     *   Its issuer is a CA we trust.
     * </LI><LI>
     *   It is within its validity dates.
     * </LI><LI>
     *   Its signature verifies against the trusted CA certificate.
     * </LI></UL>
     *
     * @param	skyeCertificate		The certificate to be checked.
     * @return				true if acceptable.
     **/
    protected boolean verifyCertificate(X509Certificate skyeCertificate)
	throws CertificateException
    {
	// See if the CA is in our list.
	X509Certificate	trustedCA =
	    (X509Certificate)caCerts.get(
		skyeCertificate.getIssuerName().toString());
	if(trustedCA == null)
	    return false;

	// Check the dates.
	if(!skyeCertificate.checkValidityDate(new Date()))
	    return false;

	// Check the signature.
	return(skyeCertificate.verifyCertificateSignature(device,trustedCA,GlobalRandom.prng));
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
	    if(verifier != null) verifier.verify(skyeCertificate);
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
     * Set the EncryptionKeyManager to use.
     *
     * @param eManager The EncryptionKeyManager.
     **/
    public void setEncryptionKeyManager(EncryptionKeyManager eManager)
    {
        this.keyManager = eManager;
    }

    /**
     * Get the EncryptionKeyManager used by this factory.
     *
     * @return The EncryptionKeyManager used.
     **/
    public EncryptionKeyManager getEncryptionKeyManager()
    {
        return keyManager;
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
     * Determines if renegotiation is allowed.
     *
     * @return True if renegotiation is allowed.
     **/
    public boolean allowRenegotiation() {
        return this.allowReneg;
    }

    /**
     * Sets if renegotiation is allowed.
     *
     * @param yes Set to true to allow renegotiation.
     **/
    public void allowRenegotiation(boolean yes) {
        this.allowReneg = yes;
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
