package COM.rsa.ssl.crypto;

import COM.rsa.cert.CertificateException;
import COM.rsa.cert.KeyUsage;
import COM.rsa.cert.X509Certificate;
import COM.rsa.cert.X509V3Extensions;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.CertificateEventHandler;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.ClientCertificateType;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.DiffieHellman;
import COM.rsa.ssl.impl.DistinguishedName;
import COM.rsa.ssl.impl.Fortezza;
import COM.rsa.ssl.impl.JHMAC;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLClientSupport;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.internal.SSL;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * The <code>JSSLClientSupport</code> class is the implementation of
 * {@link COM.rsa.ssl.impl.SSLClientSupport} based on J/Crypto.
 */
class JSSLClientSupport extends SSLClientSupport
{

    /**
     * The {@link JSAFE_SSLClientSupportFactory} for this socket.
     */
    private JSAFE_SSLClientSupportFactory factory;

    /**
     * A reference to the local {@link SSLSocket} object.
     */
    protected SSLSocket sslSocket;

    /**
     * The selected {@link CipherSuite}.
     */
    protected CipherSuite cipherSuite;

    /**
     * The selected {@link CompressionMethod}.
     */
    protected CompressionMethod compressionMethod;

    /**
     * The deserialized server's public key.
     */
    protected JPublicKey serverKey;

    /**
     * Constructs a <code>JSSLClientSupport</code> object.
     */
    protected JSSLClientSupport(JSAFE_SSLClientSupportFactory factory)
    {
        this.factory = factory;

        setCipherDevice(factory.getCipherDevice());
    }

    /**
     * Sets the socket to work with while the handshake code is running.
     *
     * @param sslSocket The {@link SSLSocket} this object is working with.
     */
    public void init(SSLSocket sslSocket)
    {
        this.sslSocket = sslSocket;
    }

    /**
     * Gets the cached {@link SSLSession} object for the current socket.
     *
     * @return The {@link SSLSession} object.
     */
    public SSLSession getCachedSession()
    {
        return factory.get(sslSocket);
    }

    /**
     * Gets an array of {@link CipherSuite CipherSuites} to send to the
     * server.
     *
     * @return An array of CipherSuite objects.
     */
    public CipherSuite[] getCipherSuites()
    {
        return factory.cipherSuites;
    }

    /**
     * Gets an array of {@link CompressionMethod CompressionMethods} to send
     * to the server.
     *
     * @return An array of CompressionMethod objects.
     */
    public CompressionMethod[] getCompressionMethods()
    {
        return factory.compressionMethods;
    }

    public Fortezza getFortezza()
    {
        return null;
    }

    public void setParameters(CipherSuite cipherSuite,
            CompressionMethod compressionMethod)
    {
        this.cipherSuite = cipherSuite;
        this.compressionMethod = compressionMethod;
    }

    private boolean checkHandlers(ASN1Cert cert[], String reason)
    {
        Vector handlers = factory.getCertificateEventHandlers();
        if (handlers == null || handlers.size() == 0)
            return false;
        for (int i = 0; i < handlers.size(); i++)
        {
            CertificateEventHandler handler = (CertificateEventHandler)
                    handlers.elementAt(i);
            if (!handler.handleCertificateEvent(cert, reason))
                return false;
        }
        return true;
    }

    protected void checkDate(X509Certificate certificate, ASN1Cert[] chain)
            throws SSLException
    {
        if (SSL.debug) debug("C: checking validity date");
        if (!certificate.checkValidityDate(new Date()) &&
                !checkHandlers(chain, "date"))
        {
            throw new AlertException("A certificate was either expired or " +
                    "not valid yet.", AlertLevel.FATAL,
                    AlertDescription.CERTIFICATE_EXPIRED);
        }
    }

    protected boolean checkCACert(X509Certificate certificate,
            ASN1Cert chain[]) throws SSLException
    {
        try
        {
            if (SSL.debug) debug("C: looking for a CA certificate");

            X509Certificate caCert = (X509Certificate)
                    factory.caCerts.get(certificate.getIssuerName().toString());

            if (caCert == null) return false;

            if (certificate.verifyCertificateSignature(factory.getCipherDevice(),
                    caCert, GlobalRandom.prng))
            {
                if (SSL.debug)
                {
                    debug("C: found CA certificate: " +
                            caCert.getSubjectName().toString());
                }
                return true;
            }
        }
        catch (CertificateException e)
        {
            if (!checkHandlers(chain, "badcert"))
            {
                throw new AlertException("The certificate was corrupted",
                        AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
            }
        }

        return false;
    }

    protected void checkSigner(X509Certificate certificate,
            X509Certificate issuer, ASN1Cert chain[]) throws SSLException
    {
        if (SSL.debug) debug("C: checking issuer's signature");

        if (!checkSigningAllowed(issuer, chain) && !checkHandlers(chain,
                "badcert"))
        {
            throw new AlertException("The certificate chain didn't validate",
                    AlertLevel.FATAL, AlertDescription.CERTIFICATE_UNKNOWN);
        }

        if (!certificate.getIssuerName().equals(
                issuer.getSubjectName()) && !checkHandlers(chain, "badcert"))
        {
            throw new AlertException("The certificate chain didn't validate",
                    AlertLevel.FATAL, AlertDescription.CERTIFICATE_UNKNOWN);
        }

        try
        {
            if (!certificate.verifyCertificateSignature(factory.getCipherDevice(),
                    issuer.getSubjectPublicKey(factory.getCipherDevice()), GlobalRandom.prng)
                    && !checkHandlers(chain, "badsig"))
            {
                throw new AlertException("Certificate signature did not " +
                        "verify.", AlertLevel.FATAL,
                        AlertDescription.BAD_CERTIFICATE);
            }
        }
        catch (CertificateException e)
        {
            throw new AlertException(e.toString(), AlertLevel.FATAL,
                    AlertDescription.BAD_CERTIFICATE);
        }
    }

    protected boolean checkSigningAllowed(X509Certificate certificate,
            ASN1Cert chain[]) throws SSLException
    {
        X509V3Extensions extensions = certificate.getExtensions();
        if (extensions == null)
            return true;

        KeyUsage usage = null;
        try
        {
            usage = (KeyUsage) extensions.getExtensionByType(2);
        }
        catch (ClassCastException e)
        {
            return false;
        }

        if (usage == null) return true;

        // Key usage bit masks tested in order; the first match decides.
        if (usage.verifyKeyUsage(16777216)) return false;
        if (usage.verifyKeyUsage(8388608)) return false;
        if (usage.verifyKeyUsage(Integer.MIN_VALUE)) return true;
        if (usage.verifyKeyUsage(1073741824)) return true;
        if (usage.verifyKeyUsage(67108864)) return true;

        return false;
    }
    /**
     * Determines if the certificate chain received from the server is valid.
     * <P>
     * The chain consists of an array of {@link ASN1Cert} objects.  Each
     * element contains the ASN.1 encoding of the corresponding X.509
     * certificate.
     * <P>
     * The first one contains the public key that will be used to derive the
     * session keys.  The last one is usually a root certificate, that is,
     * a certificate that is issued by an entity that is trusted by the party
     * who has generated the chain.
     * <P>
     * The intermediate certificates are just the means for reaching the
     * root certificate:  i-th certificate in the chain is signed by (i+1)-th
     * certificate.
     *
     * @param	chain	The certificate chain to verify
     * @param	version	The negotiated protocol version
     * @exception SSLException If the certificate could not be
     * verified.
     */
    public void acceptCertificate(ASN1Cert[] chain, ProtocolVersion version)
            throws SSLException
    {
        boolean anchored = false;
        int cn = 0;
        int length = chain.length;

        if (length == 0)
        {
            throw new AlertException("No certificates.", AlertLevel.FATAL,
                    AlertDescription.ILLEGAL_PARAMETER);
        }

        X509Certificate first = decodeCertificate(chain[0].getCert());
        X509Certificate current = first;

        while (cn < length && !anchored)
        {
            checkDate(current, chain);

            if (checkCACert(current, chain))
            {
                anchored = true;
            }
            else
            {
                if (++cn < length)
                {
                    X509Certificate nxt = decodeCertificate(chain[cn].getCert());

                    checkSigner(current, nxt, chain);
                    current = nxt;
                }
            }
        }

        if (!anchored && !checkHandlers(chain, "badchain"))
        {
            if (version.equals(ProtocolVersion.TLS))
            {
                throw new AlertException("The certificate chain didn't " +
                        "validate", AlertLevel.FATAL,
                        AlertDescription.UNKNOWN_CA);
            }
            else
            {
                throw new AlertException("The certificate chain didn't " +
                        "validate", AlertLevel.FATAL,
                        AlertDescription.CERTIFICATE_UNKNOWN);
            }
        }
        
        factory.postVerify(first);
        
        try
        {
            serverKey = new JKey(first.getSubjectPublicKey(factory.getCipherDevice()));
        }
        catch (CertificateException e)
        {
            throw new AlertException(e.toString(), AlertLevel.FATAL,
                    AlertDescription.BAD_CERTIFICATE);
        }
    }

    protected X509Certificate decodeCertificate(byte[] encoded)
            throws SSLException
    {
        X509Certificate temp = new X509Certificate();

        try
        {
            return new X509Certificate(encoded, 0, 0);
        }
        catch (Exception e)
        {
            throw new AlertException("Fatal JCRYPTO exception.",
                    AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE, e);
        }
    }

    protected boolean verifyCertificate(X509Certificate cert)
            throws SSLException
    {
        try
        {
            return factory.verifyCertificate(cert);
        }
        catch (CertificateException e)
        {
            throw new AlertException("Certificate chain had errors.",
                    AlertLevel.FATAL, AlertDescription.CERTIFICATE_UNKNOWN,
                    e);
        }
        catch (Exception e)
        {
            if (e instanceof AlertException) throw (AlertException) e;

            throw new AlertException("Fatal JCRYPTO exception.",
                    AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE, e);
        }
    }

    /**
     * Gets the server's key.
     *
     * @return The server's public key.
     */
    public JPublicKey getServerKey()
    {
        return serverKey;
    }

    /**
     * Indicates if the server key can be used only for signing.
     *
     * @return True if the server key can sign but not encrypt.
     */
    public boolean isServerKeySigningOnly()
    {
        return false;
    }

    /**
     * Gets the Diffie-Helman parameters from the server's key.
     *
     * @return The Diffie-Helman key, or null if it could not be created.
     */
    public DiffieHellman getServerDiffieHellman()
    {
        try
        {
            byte[][] keyData = ((JKey) serverKey).getPublicKey().getKeyData();
            return new JDiffieHellman(keyData[0], keyData[1], keyData[3],
                    GlobalRandom.prng, factory.getCipherDevice());
        }
        catch (SSLException e)
        {
            return null;
        }
    }

    /**
     * Decodes a serialized public key into a public key.
     * @param modulus The modulus of the key.
     * @param exponent The exponent of the key.
     * @return A public key object.
     * @exception SSLException if an error occurs decoding the key.
     */
    public JPublicKey decodePublicKey(byte[] modulus, byte exponent[])
            throws SSLException
    {
        try
        {
            JSAFE_PublicKey publicKey = JSAFE_PublicKey.getInstance("RSA", factory.getCipherDevice());
            publicKey.setKeyData(new byte[][] {modulus, exponent});
            return new JKey(publicKey);
        }
        catch (Exception e)
        {
            throw new SSLException("Fatal JCRYPTO exception.", e);
        }
    }

    /**
     * Creates a Diffie-Helman key from the encoded parameters.
     *
     * @param p The prime.
     * @param g The base.
     * @param yc The server's public key
     * @return A Diffie-Helman key.
     * @exception SSLException If anything fails.
     */
    public DiffieHellman createDiffieHellman(byte[] p, byte[] g, byte[] yc)
            throws SSLException
    {
        return new JDiffieHellman(p, g, yc, GlobalRandom.prng,
                factory.getCipherDevice());
    }

    /**
     * Returns the client certificate chain configured in the factory.  This
     * chain can be null.
     *
     * @param types The certificate types that the server will accept
     * @param CAs The certificate authorities that the server will accept.
     *
     * @return The certificate chain or null.
     */
    public ASN1Cert[] getCertificateChain(ClientCertificateType[] types,
            DistinguishedName[] CAs) throws SSLException
    {
        return factory.certificateChain;
    }

    /**
     * Gets the client's signing key.
     *
     * @return The client's signing key.
     */
    public JPrivateKey getClientSigningKey()
    {
        return factory.certificateKey;
    }

    /**
     * Indicates if the client sent it's Diffie-Hellman public key in a
     * certificate (implicit) or in a Client Key Exchange message (explicit).
     * <br>
     * This method is only valid for DH variants (fixed DH, ephemeral
     * DH, DH anonymous).
     *
     * @return Indicates that the client sent it's Diffie-Hellman public key
     * implicitly or explicitly.
     */
    public boolean didSendClientDHPublic()
    {
        // This is never true for jsafe ssl
        return false;
    }

    /**
     * Caches a session that was just created.
     *
     * @param session The session to cache.
     */
    public void cacheSession(SSLSession session)
    {
        factory.cache(sslSocket, session);
    }

    /**
     * Gets a random engine for generating the pre-master and key indices.
     *
     * @return The random engine.
     */
    public Random getStrongRandom()
    {
        return GlobalRandom.prng;
    }

    /**
     * Gets a random engine for generating padding.
     *
     * @return The random engine.
     */
    public Random getPaddingRandom()
    {
        return GlobalRandom.prng;
    }

    /**
     * Gets a JHash for MD5.
     *
     * @return The MD5 JHash.
     * @exception SSLException If anything goes wrong.
     */
    public JHash getMD5Hash() throws SSLException
    {
        return JHashAlgorithm.MD5.getHash();
    }

    /**
     * Gets a JHash for SHA.
     *
     * @return The SHA JHash.
     * @exception SSLException If anything goes wrong.
     */
    public JHash getSHAHash() throws SSLException
    {
        return JHashAlgorithm.SHA.getHash();
    }

    /**
     * Gets a JHMAC for MD5.
     *
     * @param key The initialization/keying data.
     * @return The MD5 JHMAC.
     * @exception SSLException If anything goes wrong.
     */
    public JHMAC getMD5HMAC(JSAFE_SecretKey key) throws SSLException
    {
        return JHashAlgorithm.MD5.getHMAC(key);
    }

    /**
     * Gets a JHMAC for SHA.
     *
     * @param key The initialization/keying data.
     * @return The SHA JHMAC.
     * @exception SSLException If anything goes wrong.
     */
    public JHMAC getSHAHMAC(JSAFE_SecretKey key) throws SSLException
    {
        return JHashAlgorithm.SHA.getHMAC(key);
    }

    /**
     * Gets the SSL flags.  See {@link SSL}.
     *
     * @return The JSAFE_SSLClientSupport flags.
     */
    public int getFlags()
    {
        return factory.getFlags();
    }

    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    public String toString()
    {
        return "JSSLClientSupport[cipherSuite=" + cipherSuite +
                ",compressionMethod=" + compressionMethod + "]";
    }

    /**
     * Writes a string to the debugging output stream.
     * @param str The string to write to the debugging output stream.
     */
    protected void debug(String str)
    {
        if (SSL.debug)
        {
            SSL.getDebugOutputStream().println(str);
            SSL.getDebugOutputStream().flush();
        }
    }

    public boolean isV2Enabled()
    {
        return factory.isV2Enabled();
    }

    public boolean enableTLS()
    {
        return factory.isTLSEnabled();
    }
}
