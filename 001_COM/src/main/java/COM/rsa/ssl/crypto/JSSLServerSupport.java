package COM.rsa.ssl.crypto;

import COM.rsa.cert.CertificateException;
import COM.rsa.cert.X509Certificate;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.ssl.GlobalRandom;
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
import COM.rsa.ssl.impl.IsExportable;
import COM.rsa.ssl.impl.JHMAC;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JKeyPair;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLServerSupport;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.EncryptionKeyManager;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Implements the server-side functionality of the SSL protocol.
 */
class JSSLServerSupport extends SSLServerSupport
{
    /**
     * The factory that created this object.
     */
    JSAFE_SSLServerSupportFactory factory;

    /**
     * The {@link SessionID} for the current connection.  This is either
     * a newly allocated ID or the one looked up for a resumed session.
     */
    SessionID sessionID;

    /**
     * The current {@link CipherSuite} for this connection.  This is the
     * result of server selection in the handshake negotiation.  This
     * value is not reliable if resuming a session.
     */
    CipherSuite cipherSuite;

    /**
     * The current {@link CompressionMethod} for this connection.  This is
     *  the result of server selection in the handshake negotiation.  This
     * value is not reliable if resuming a session.
     */
    CompressionMethod compressionMethod;

    /**
     * The client's {@link JPublicKey}, taken from the first certificate
     * passed to the {@link #acceptCertificate} method.
     */
    protected JPublicKey clientKey;

    /**
     * Constructs a <code>JSSLServerSupport</code> object.
     */
    JSSLServerSupport(JSAFE_SSLServerSupportFactory factory)
    {
        this.factory = factory;
        setCipherDevice(factory.getCipherDevice());
    }

    /**
     * Gets the cached {@link SSLSession} corresponding to the specified
     * <code>sessionID</code> or returns <code>null</code> if it doesn't exist.
     *
     * @param sessionID The sessionID
     * @return An {@link SSLSession}.
     */
    public SSLSession getCachedSession(SessionID sessionID)
    {
        this.sessionID = sessionID;
        return factory.get(sessionID);
    }

    /**
     * Allocates a new <code>SessionID</code> object and returns it for
     * inclusion in the ServerHello message.
     *
     * @return A new <code>SessionID</code> object.
     * @exception SSLException when some nasty error condition
     * occurred.
     */
    public SessionID allocateSessionID() throws SSLException
    {
        return sessionID = new SessionID(factory.allocateSessionID());
    }

    /**
     * From the specified set of supported cipher suites, returns one. This
     * is the suite that will be used by the SSL protocol from now on
     *
     * @param cipherSuites A list of supported <TT>CipherSuites</TT>
     * @return The selected cipher suite that will be used by the SSL protocol
     * @see COM.rsa.ssl.impl.CipherSuite
     */
    public CipherSuite selectCipherSuite(CipherSuite[] cipherSuites)
    {
        for (int i = 0;i < factory.cipherSuites.length;i++)
        {
            for (int j = 0;j < cipherSuites.length;j++)
            {
                if (factory.cipherSuites[i].equals(cipherSuites[j]))
                {
                    return cipherSuite = factory.cipherSuites[i];
                }
            }
        }

        return null;
    }

    /**
     * From the specified set of supported compression methods, returns one.
     * This is the method that will be used by the SSL protocol from now on.
     *
     * @param methods The list of <TT>CompressionMethod</TT> objects supported
     * by the client
     * @return One of the <TT>CompressionMethod</TT> objects supplied as a
     * parameter, selected by the server.
     * @see COM.rsa.ssl.impl.CompressionMethod
     */
    public CompressionMethod selectCompressionMethod(CompressionMethod[] methods)
    {
        for (int i = 0;i < factory.compressionMethods.length;i++)
        {
            for (int j = 0;j < methods.length;j++)
            {
                if (factory.compressionMethods[i].equals(methods[j]))
                {
                    return compressionMethod = factory.compressionMethods[i];
                }
            }
        }

        return null;
    }

    public Fortezza getFortezza()
    {
        return null;
    }

    /**
     * Returns the list of {@link ASN1Cert} objects that represent the server's
     * certificate chain.
     *
     * @return The list of {@link ASN1Cert} objects that represent the server's
     * certificate chain
     * @exception SSLException when some nasty error condition
     * occurred
     * @see COM.rsa.ssl.impl.ASN1Cert
     */
    public ASN1Cert[] getCertificateChain() throws SSLException
    {
        return factory.certificateChain;
    }

    /**
     * Returns the server key.
     *
     * @return A private key.
     * @see COM.rsa.ssl.impl.JPrivateKey
     */
    public JPrivateKey getServerKey()
    {
        return factory.serverKey;
    }

    /**
     * Indicates if the server key can be used only for signing.
     *
     * @return True if the server key can sign but not encrypt.
     */
    public boolean isServerKeySigningOnly()
    {
        return factory.certificateChain[0].isServerKeySigningOnly();
    }

    /**
     * Builds the Diffie-Helman parameters from the server's key.
     *
     * @return The Diffie-Helman key, or null if it could not be created.
     */
    public DiffieHellman getServerDiffieHellman()
    {
        try
        {
            byte[][] keyData = ((JKey) factory.serverKey).getPrivateKey().getKeyData();
            return new JDiffieHellman(keyData[0], keyData[1], keyData[3],
                    GlobalRandom.prng, factory.getCipherDevice());
        }
        catch (SSLException e)
        {
            return null;
        }
    }

    /**
     * Generates an RSA key pair and returns a {@link JKeyPair} structure
     * containing these keys.
     *
     * @return An RSA key pair
     * @exception SSLException when some nasty error condition
     * occurred
     * @see COM.rsa.ssl.impl.JKeyPair
     */
    public JKeyPair generateKeyPair() throws SSLException
    {
        try
        {
            JSAFE_KeyPair pair = JSAFE_KeyPair.getInstance("RSA", factory.getCipherDevice());
            int modulusSize;
            if (cipherSuite.getIsExportable().equals(IsExportable.FALSE))
            {
                modulusSize = 1024;
            }
            else
            {
                modulusSize = 512;
            }

            pair.generateInit(null, new int[] {modulusSize, 65537},
                    GlobalRandom.prng);
            pair.generate();

            return new JKey(pair);
        }
        catch (Exception e)
        {
            throw new SSLException("Fatal JCRYPTO exception.", e);
        }
    }

    /**
     * Generates new Diffie-Hellman parameters, smaller for exportable
     * cipher suites.
     *
     * @return A new {@link DiffieHellman} instance.
     * @exception SSLException when some nasty error condition
     * occurred
     */
    public DiffieHellman generateDiffieHellman() throws SSLException
    {
        int groupSize;
        if (cipherSuite.getIsExportable().equals(IsExportable.FALSE))
        {
            groupSize = 128;
        }
        else
        {
            groupSize = 64;
        }

        return new JDiffieHellman(groupSize, GlobalRandom.prng, factory.getCipherDevice());
    }

    /**
     * Returns the client authentication setting of the factory.
     *
     * @return The client authentication setting.
     * @see COM.rsa.ssl.impl.ClientCertificateType
     */
    public int requireClientCertificate()
    {
        return factory.getClientAuthentication();
    }

    /**
     * Gets the preferred client certificate types.  This value will be sent in
     * the certificate request from the server.
     *
     * @return The preferred client certificate types.
     */
    public ClientCertificateType[] getPreferredTypes()
    {
        return new ClientCertificateType[] {ClientCertificateType.RSA_SIGN};
    }

    /**
     * Returns the list of distinguished names representing the server CA's
     * whose certificates the server finds acceptable.
     *
     * @return a <TT>DistinguishedName[]</TT> array
     * @exception SSLException when some nasty error condition
     * occurred
     * @see COM.rsa.ssl.impl.DistinguishedName
     */
    public DistinguishedName[] getAcceptableAuthorities() throws SSLException
    {
        byte[][] caNames = factory.getCANames();
        DistinguishedName[] distinguishedNames =
                new DistinguishedName[caNames.length];
        for (int i = 0; i < distinguishedNames.length; i++)
            distinguishedNames[i] = new DistinguishedName(caNames[i]);
        return distinguishedNames;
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

    public void acceptCertificate(ASN1Cert certs[]) throws SSLException
    {
        int i = 0;
        boolean verified = false;
        int length = certs.length;
        if (length == 0)
            throw new AlertException("No certificates.", AlertLevel.FATAL,
                    AlertDescription.ILLEGAL_PARAMETER);
        X509Certificate first = decodeCertificate(certs[0].getCert());
        // Walk up the chain until a certificate is accepted by the factory.
        for(X509Certificate current = first; !(verified = verifyCertificate(current)) && i + 1 < length;)
        {
            X509Certificate next = decodeCertificate(certs[++i].getCert());
            if(!current.getIssuerName().equals(next.getSubjectName()) && !checkHandlers(certs, "badchain"))
                throw new AlertException("This certificate did not sign the previous certificate.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
            try
            {
                if(!current.checkValidityDate(new Date()))
                    throw new AlertException("Certificate is outside its validity period.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
                if(!current.verifyCertificateSignature(factory.getCipherDevice(), next.getSubjectPublicKey(factory.getCipherDevice()), GlobalRandom.prng) && !checkHandlers(certs, "badsig"))
                    throw new AlertException("Certificate signature did not verify.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
            }
            catch(CertificateException e)
            {
                throw new AlertException(e.toString(), AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
            }
            current = next;
        }

        if(!verified && !checkHandlers(certs, "badchain"))
            throw new AlertException("No matching CA cert found.", AlertLevel.FATAL, AlertDescription.CERTIFICATE_UNKNOWN);
        factory.postVerify(first);
        try
        {
            clientKey = new JKey(first.getSubjectPublicKey(factory.getCipherDevice()));
        }
        catch(CertificateException e)
        {
            throw new AlertException(e.toString(), AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE);
        }
    }

    protected X509Certificate decodeCertificate(byte encoded[])
        throws SSLException
    {
        X509Certificate certificate = new X509Certificate();
        try
        {
            certificate = new X509Certificate(encoded, 0, 0);
        }
        catch(Exception e)
        {
            throw new AlertException("Fatal JCRYPTO exception.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE, e);
        }
        return certificate;
    }

    protected boolean verifyCertificate(X509Certificate certificate)
        throws SSLException
    {
        try
        {
            if(certificate.checkValidityDate(new Date()))
                return factory.verifyCertificate(certificate);
        }
        catch(CertificateException e)
        {
            throw new AlertException("Certificate exception.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE, e);
        }
        catch(Exception e)
        {
            throw new AlertException("Fatal JCRYPTO exception.", AlertLevel.FATAL, AlertDescription.BAD_CERTIFICATE, e);
        }
        return false;
    }


    public JPublicKey getClientSigningKey()
    {
        return clientKey;
    }

    /**
     * Returns the client DH key Yc. Always <code>null</code> here.
     *
     * @return The Yc value generated by Diffie-Helman key exchange.
     */
    public byte[] getClientDHYc()
    {
        return null;
    }

    /**
     * Caches the session under the current session ID.
     *
     * @param session An instance of {@link SSLSession} containing information
     * about the session to be cached
     * @see COM.rsa.ssl.impl.SSLSession
     */
    public void cacheSession(SSLSession session)
    {
        factory.cache(sessionID, session);
    }

    /**
     * Returns a {@link Random} object that will be used to generate
     * cryptographically strong random numbers
     *
     * @return A {@link Random} object that will be used to generate
     * cryptographically strong random numbers
     */
    public Random getStrongRandom()
    {
        return GlobalRandom.prng;
    }

    /**
     * Returns a {@link Random} object for generating random data used in
     * padding (not keys etc.)
     *
     * @return A {@link Random} object for generating random data used in
     * padding (not keys etc.)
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
     * Gets the SSL flags.
     *
     * @return The JSAFE_SSLServerSupport flags.
     */
    public int getFlags()
    {
        return factory.getFlags();
    }

    /**
     * Returns the <code>EncryptionKeyManager</code> to be used for keeping track of
     * bulk encryption keys and freshness period
     *
     * @return The <code>EncryptionKeyManager</code> to be used for keeping track of
     * bulk encryption keys and freshness period
     */
    public EncryptionKeyManager getEncryptionKeyManager()
    {
        return factory.getEncryptionKeyManager();
    }

    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    public String toString()
    {
        return "JSSLServerSupport[cipherSuite=" + cipherSuite +
                ",compressionMethod=" + compressionMethod + "]";
    }

    public boolean isV2Enabled()
    {
        return factory.isV2Enabled();
    }

    public boolean allowRenegotiation()
    {
        return factory.allowRenegotiation();
    }

    public void allowRenegotiation(boolean allow)
    {
        factory.allowRenegotiation(allow);
    }

    public boolean enableTLS()
    {
        return factory.isTLSEnabled();
    }
}
