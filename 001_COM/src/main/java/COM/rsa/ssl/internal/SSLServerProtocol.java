/*
 * Runs the server side of an SSLv3 or TLS handshake as a state machine, then carries application
 * data over the negotiated connection. Each stateStep call makes one transition. Send states emit
 * one server message and advance; receive states read one record in stateReceive and dispatch on
 * its content type and handshake type. The handlers share the negotiated fields (version, randoms,
 * cipher suite, keys, master secret) and the running md5/sha handshake hashes, so they must run in
 * protocol order. A ClientHello that names a cached session takes the shorter resume path, and
 * each completed full or resumed handshake is stored back through SSLServerSupport. Failures are
 * turned into alerts and the connection is closed.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.crypto.JKey;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.AlertedException;
import COM.rsa.ssl.impl.AsymmetricCipher;
import COM.rsa.ssl.impl.BulkCipher;
import COM.rsa.ssl.impl.BulkCipherAlgorithm;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.ClientCertificateType;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.DiffieHellman;
import COM.rsa.ssl.impl.DistinguishedName;
import COM.rsa.ssl.impl.Fortezza;
import COM.rsa.ssl.impl.HashAlgorithm;
import COM.rsa.ssl.impl.IsExportable;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JKeyPair;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.KeyExchangeAlgorithm;
import COM.rsa.ssl.impl.PrematureEOFException;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLServerSupport;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.struct.Alert;
import COM.rsa.ssl.internal.struct.ApplicationData;
import COM.rsa.ssl.internal.struct.Certificate;
import COM.rsa.ssl.internal.struct.CertificateRequest;
import COM.rsa.ssl.internal.struct.ChangeCipherSpec;
import COM.rsa.ssl.internal.struct.ClientDiffieHellmanPublic;
import COM.rsa.ssl.internal.struct.ClientHello;
import COM.rsa.ssl.internal.struct.ContentType;
import COM.rsa.ssl.internal.struct.EncryptedPreMasterSecret;
import COM.rsa.ssl.internal.struct.Finished;
import COM.rsa.ssl.internal.struct.Handshake;
import COM.rsa.ssl.internal.struct.HandshakeType;
import COM.rsa.ssl.internal.struct.HelloRequest;
import COM.rsa.ssl.internal.struct.Random;
import COM.rsa.ssl.internal.struct.SSLContent;
import COM.rsa.ssl.internal.struct.SSLPlaintext;
import COM.rsa.ssl.internal.struct.SSLStruct;
import COM.rsa.ssl.internal.struct.Sender;
import COM.rsa.ssl.internal.struct.ServerDHParams;
import COM.rsa.ssl.internal.struct.ServerFortezzaParams;
import COM.rsa.ssl.internal.struct.ServerHello;
import COM.rsa.ssl.internal.struct.ServerHelloDone;
import COM.rsa.ssl.internal.struct.ServerKeyExchange;
import COM.rsa.ssl.internal.struct.ServerParams;
import COM.rsa.ssl.internal.struct.ServerRSAParams;
import COM.rsa.ssl.internal.struct.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Implements the server side protocol for SSL.
 * <P>
 * This class has separate implementations that correspond to the handshaking protocol
 * and the secure datagram protocol.
 */
public class SSLServerProtocol extends SSLProtocol
{
    public SSLServerProtocol (SSLSocket owner, InputStream in, OutputStream out,
        SSLServerSupport sslServerSupport) throws IOException
    {
        // The superclass receives the same support object; it is also kept here with its
        // SSLServerSupport type, because every negotiation decision below is asked of it: version
        // preference, cipher suite, keys and the session cache.
        super (owner, in, out, sslServerSupport);

        this.sslServerSupport = sslServerSupport;

        // bit 0 of the support flags enables ignoring a premature EOF
        ignorePrematureEOF = ( sslServerSupport.getFlags () & 1 ) != 0;

        // Source of temporary RSA key pairs, used by sendServerKeyExchange when the certificate
        // key is not set up for key exchange.
        keyManager = sslServerSupport.getEncryptionKeyManager ();
    }

    // SSLSocket implementation specific functionality

    protected void closeImpl() 
	throws IOException
    {
	// A connection marked failed gets no close_notify, since stateStep or sendData has already
	// ended it with an error.
	if (!failed)	{
	    Alert closeNotify = new Alert (AlertLevel.WARNING, AlertDescription.CLOSE_NOTIFY);
	    if (SSL.debug)
		debug ("S-> " + closeNotify);
	    // Sent under the output lock so the alert cannot interleave with a record another thread
	    // is writing. The record format follows the negotiated version, or the configured
	    // preference if none has been negotiated yet.
	    synchronized (recordOutput) {
		if (getProtocolVersionImpl ().equals (ProtocolVersion.TLS))
		    recordOutput.sendTLS(closeNotify);
		else
		    recordOutput.send(closeNotify);
	    }
	}
    }

    protected void renegotiateSecurityParametersImpl()
	throws IOException
    {
	// This only asks the client to start over. The HelloRequest is not added to the handshake
	// digests, and the renegotiation itself begins when the client's ClientHello arrives in
	// STATE_AUTHENTICATED.
	HelloRequest helloRequest = new HelloRequest ();
	send(new Handshake (helloRequest));
    }

    protected ASN1Cert[] getPeerCertificateChainImpl()
	throws IOException
    {
	// Null until a client certificate is received; on resumption it is restored from the cached
	// session.
	return certificateList;
    }

    protected SessionID getSessionIDImpl()
	throws IOException
    {
	return sessionID;
    }

    protected CipherSuite getCipherSuiteImpl()
	throws IOException
    {
	return cipherSuite;
    }

    protected CompressionMethod getCompressionMethodImpl()
	throws IOException
    {
	return compressionMethod;
    }

    protected ProtocolVersion getProtocolVersionImpl()
	throws IOException
    {
	// Before a version has been set by a ClientHello or by send, the configured preference is
	// reported: TLS when enabled, otherwise SSLv3.
	if (protocolVersion != null)
	    return protocolVersion;
	if (!sslServerSupport.enableTLS())
	    return ProtocolVersion.SSLV3;
	else
	    return ProtocolVersion.TLS;
    }

    /**
     * Run until we are authenticated.
     */
    protected void authenticate ()
	throws IOException
    {
	// Holds the input lock for the whole handshake so receiveData cannot read records in between.
	// Each pass makes one transition until STATE_AUTHENTICATED. If closed is set first, the caller
	// gets an SSLException instead of a half-negotiated session.
	synchronized (recordInput) {
	    do {
		if (state == STATE_AUTHENTICATED)
		    return;
		stateStep();
	    } while (!closed);

	    throw new SSLException ("Connection closed.");
	}
    }

    protected void stateStep ()
	throws IOException
    {
	// Turns every failure of one transition into connection shutdown. An alert sent by the peer
	// arrives as AlertedException. An alert raised locally arrives as AlertException and is first
	// sent to the peer. Fatal cases set failed and call cacheSession(null). Errors from close are
	// swallowed so the original exception reaches the caller.
	try {
	    stateMachine();
	} catch (AlertedException e) {
	    // we expect no-certificate alerts when the client certificate is optional
	    if (e.getLevel ().equals (AlertLevel.WARNING) &&
		e.getDescription ().equals (AlertDescription.NO_CERTIFICATE) &&
		state == STATE_RECEIVE_CERTIFICATE && requireClientCertificate == 1)
	    {
		// A warning NO_CERTIFICATE while waiting for an optional certificate
		// (requireClientCertificate 1) is not an error. The state stays RECEIVE_CERTIFICATE, and
		// the next stateReceive accepts a ClientKeyExchange there because requireCertificate() is
		// false. With value 2 the same alert closes the connection.
		return;
	    } else {
		// Warning-level alerts from the peer still close the connection but leave failed false, so
		// closeImpl still sends close_notify.
		if (!e.getLevel ().equals (AlertLevel.WARNING)) {
		    failed = true;
		    sslServerSupport.cacheSession (null);
		}
		try {
		    close ();
		} catch (IOException x) {
		}
		throw e;
	    }
	} catch (AlertException e) {
	    // The alert goes out before closing; a failure to send it is ignored because the
	    // connection is being torn down anyway.
	    Alert alert = new Alert (e.getLevel (), e.getDescription ());
	    try {
		send (alert);
	    } catch (IOException x) {
	    }
	    if (!e.getLevel ().equals (AlertLevel.WARNING)) {
		failed = true;
		sslServerSupport.cacheSession (null);
	    }
	    try {
		close ();
	    } catch (IOException x) {
	    }
	    throw e;
	} catch (IOException e) {
	    // Any other IOException is reported to the peer as a fatal ILLEGAL_PARAMETER alert and
	    // always marks the connection failed.
	    Alert alert = new Alert (AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
	    try {
		send (alert);
	    } catch (IOException x) {
	    }
	    failed = true;
	    sslServerSupport.cacheSession (null);
	    try {
		close ();
	    } catch (IOException x) {
	    }
	    throw e;
	}
    }

    public String toString ()
    {
	// Debug summary: the state name plus markers for the authenticated, failed and closed flags.
	return "SSLServerProtocol (" + stateString () +
	       ((authenticated) ? ", AUTHENTICATED" : "") +
	       ((failed) ? ", FAILED" : "") +
	       ((closed) ? ", CLOSED" : "") + ")";
    }

    protected String stateString ()
    {
	// Maps state constants to names for debug output; an unrecognized value is shown as its
	// number.
	if (state == STATE_PRE_AUTH)
	    return "PRE_AUTH";
	else if (state == STATE_RECEIVE_CLIENT_HELLO)
	    return "RECEIVE_CLIENT_HELLO";
	else if (state == STATE_SEND_SERVER_HELLO)
	    return "SEND_SERVER_HELLO";
	else if (state == STATE_SEND_CERTIFICATE)
	    return "SEND_CERTIFICATE";
	else if (state == STATE_SEND_SERVER_KEY_EXCHANGE)
	    return "SEND_SERVER_KEY_EXCHANGE";
	else if (state == STATE_SEND_CERTIFICATE_REQUEST)
	    return "SEND_CERTIFICATE_REQUEST";
	else if (state == STATE_SEND_SERVER_HELLO_DONE)
	    return "SEND_SERVER_HELLO_DONE";
	else if (state == STATE_RECEIVE_CERTIFICATE)
	    return "RECEIVE_CERTIFICATE";
	else if (state == STATE_RECEIVE_CLIENT_KEY_EXCHANGE)
	    return "RECEIVE_CLIENT_KEY_EXCHANGE";
	else if (state == STATE_RECEIVE_CERTIFICATE_VERIFY)
	    return "RECEIVE_CERTIFICATE_VERIFY";
	else if (state == STATE_RECEIVE_CHANGE_CIPHER_SPEC)
	    return "RECEIVE_CHANGE_CIPHER_SPEC";
	else if (state == STATE_RECEIVE_FINISHED)
	    return "RECEIVE_FINISHED";
	else if (state == STATE_SEND_CHANGE_CIPHER_SPEC)
	    return "SEND_CHANGE_CIPHER_SPEC";
	else if (state == STATE_SEND_FINISHED)
	    return "SEND_FINISHED";
	else if (state == STATE_SEND_RESUME_CHANGE_CIPHER_SPEC)
	    return "SEND_RESUME_CHANGE_CIPHER_SPEC";
	else if (state == STATE_SEND_RESUME_FINISHED)
	    return "SEND_RESUME_FINISHED";
	else if (state == STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC)
	    return "RECEIVE_RESUME_CHANGE_CIPHER_SPEC";
	else if (state == STATE_RECEIVE_RESUME_FINISHED)
	    return "RECEIVE_RESUME_FINISHED";
	else if (state == STATE_AUTHENTICATED)
	    return "AUTHENTICATED";
	else
	    return "UNKNOWN (" + state + ")";
    }

    // protected state machine

    protected void stateMachine () throws IOException
    {
	// Makes exactly one transition per call. Send states emit their message and set the next
	// state. Every receive state, STATE_AUTHENTICATED included, reads one record through
	// stateReceive, which sets the next state itself. A full handshake ends with the server
	// sending its change-cipher-spec and Finished after the client's. Resumption reverses this:
	// the server sends first, then waits for the client's.
	if (SSL.debug)
	    debug ("STATE: " + toString ());

	switch (state) {

	    case STATE_PRE_AUTH:
		// No I/O happens here; the ClientHello is read on the next call.
		state = STATE_RECEIVE_CLIENT_HELLO;
		return;

	    case STATE_RECEIVE_CLIENT_HELLO:
	    case STATE_RECEIVE_CERTIFICATE:
	    case STATE_RECEIVE_CLIENT_KEY_EXCHANGE:
	    case STATE_RECEIVE_CERTIFICATE_VERIFY:
	    case STATE_RECEIVE_CHANGE_CIPHER_SPEC:
	    case STATE_RECEIVE_FINISHED:
	    case STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC:
	    case STATE_RECEIVE_RESUME_FINISHED:
	    case STATE_AUTHENTICATED:
		stateReceive ();
		return;

	    case STATE_SEND_SERVER_HELLO:
		sendServerHello ();
		// A cached session means resumption. The peer certificate chain and master secret come
		// from the cache, and keys are derived at once from them and the fresh randoms, since no
		// certificate or key exchange messages follow.
		if (cachedSession != null) {
		    certificateList = cachedSession.getPeerCertificate ();
		    masterSecret = cachedSession.getMasterSecret ();
		    if (protocolVersion.equals (ProtocolVersion.TLS))
			computeTLSKeys ();
		    else
			computeKeys ();
		    state = STATE_SEND_RESUME_CHANGE_CIPHER_SPEC;
		    return;
		} else
		    state = STATE_SEND_CERTIFICATE;

		return;

	    case STATE_SEND_CERTIFICATE:
		sendCertificate ();
		state = STATE_SEND_SERVER_KEY_EXCHANGE;
		return;

	    case STATE_SEND_SERVER_KEY_EXCHANGE:
		sendServerKeyExchange ();
		state = STATE_SEND_CERTIFICATE_REQUEST;
		return;

	    case STATE_SEND_CERTIFICATE_REQUEST:
		sendCertificateRequest ();
		state = STATE_SEND_SERVER_HELLO_DONE;
		return;

	    case STATE_SEND_SERVER_HELLO_DONE:
		sendServerHelloDone ();
		// Waits for a client Certificate only if sendCertificateRequest asked for one (optional or
		// required); otherwise the next expected message is ClientKeyExchange.
		state = (willAcceptCertificate ()) ? STATE_RECEIVE_CERTIFICATE : STATE_RECEIVE_CLIENT_KEY_EXCHANGE;
		return;

	    case STATE_SEND_CHANGE_CIPHER_SPEC:
		sendChangeCipherSpec ();
		state = STATE_SEND_FINISHED;
		return;

	    case STATE_SEND_FINISHED:
		sendFinished ();
		// In a full handshake the session is cached only here, after the client's Finished has
		// verified and the server's Finished has been sent.
		sslServerSupport.cacheSession (new SSLSession (sessionID, certificateList, masterSecret));
		state = STATE_AUTHENTICATED;
		return;

	    case STATE_SEND_RESUME_CHANGE_CIPHER_SPEC:
		sendChangeCipherSpec ();
		state = STATE_SEND_RESUME_FINISHED;
		return;

	    case STATE_SEND_RESUME_FINISHED:
		sendFinished ();
		// On the resume path the client's change-cipher-spec and Finished come after the server's,
		// so the state goes back to receiving.
		state = STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC;
		return;

	    default:
		throw new SSLException ("Illegal state (" + state + ".)");
	}
    }

    protected void stateReceive ()
	throws IOException
    {
	ContentType type;
	FragmentInputStream memory;
	SSLPlaintext plain = null;

	// A pending repeat stream is processed in place of reading a new record. Otherwise one record
	// is read under the input lock, and nothing is read once closed.
	if (repeat == null) {
	    if (closed)
		return;

	    synchronized (recordInput) {
		plain = recordInput.receive ();
	    }

	    // Check supported versions here or during negotiation.
	    if (state >= STATE_SEND_SERVER_HELLO)
	    {
		// Record versions are checked only after the ClientHello has been processed, that is for
		// every state numbered from STATE_SEND_SERVER_HELLO up, resume and authenticated states
		// included. The ClientHello record itself is not checked here.
		if (!versionSupported (plain.getVersion ()))
		    throw new AlertException ("Unexpected protocol version (" + plain.getVersion () + ".)",
			AlertLevel.FATAL, AlertDescription.PROTOCOL_VERSION);
	    }

	    type = plain.getType ();
	    // Wraps the fragment as a stream so handshake parsers can read it and mark/reset can
	    // replay it.
	    memory = new FragmentInputStream (plain.getFragment ());
	} else {
	    type = repeatType;
	    memory = repeat;
	}

	if (type.equals (ContentType.HANDSHAKE)) {
	    // Marks the start of the message so its raw bytes, header included, can be read again
	    // after parsing and fed to the handshake digests.
	    memory.mark (0);

	    HandshakeType msgType = Handshake.readMsgTypeFrom (memory);
	    // The type and this length form a header; the whole message is 4 + length bytes, which is
	    // what is read again below.
	    int length = Handshake.readLengthFrom (memory);

	    if (msgType.equals(HandshakeType.HELLO_REQUEST))
		throw new AlertException ("Unexpected hello-request handshake received. " +
		    "Looks like I'm talking to a server.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
	    else if (msgType.equals(HandshakeType.CLIENT_HELLO)) {
		if (state == STATE_RECEIVE_CLIENT_HELLO) {

		    receiveClientHello (memory);
		    state = STATE_SEND_SERVER_HELLO;

		} else if (state == STATE_AUTHENTICATED) {

		    // A ClientHello after the handshake completed is a client-started renegotiation. It is
		    // refused with a warning alert when the support object disallows it.
		    if (!sslServerSupport.allowRenegotiation ())
			throw new AlertException ("Renegotiation not allowed", AlertLevel.WARNING,
			    AlertDescription.NO_RENEGOTIATION);

		    // Clears the md5 and sha hashes used by the CertificateVerify and Finished checks, so
		    // the new handshake's checks cover only its own messages.
		    md5.reset ();
		    sha.reset ();

		    receiveClientHello (memory);
		    state = STATE_SEND_SERVER_HELLO;

		} else {
		    throw new AlertException ("Unexpected client-hello handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
		}
	    } else if (msgType.equals(HandshakeType.CERTIFICATE)) {
		// Accepted only if the server sent a CertificateRequest.
		if (state == STATE_RECEIVE_CERTIFICATE && willAcceptCertificate ()) {
		    receiveCertificate (memory);
		    state = STATE_RECEIVE_CLIENT_KEY_EXCHANGE;
		} else
		    throw new AlertException ("Unexpected certificate handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    } else if (msgType.equals(HandshakeType.CLIENT_KEY_EXCHANGE)) {
		// Also accepted in RECEIVE_CERTIFICATE when the certificate was optional and the client
		// skipped it. The length is passed on to the parser of the encrypted premaster secret.
		if ((state == STATE_RECEIVE_CERTIFICATE && !requireCertificate ()) ||
		    (state == STATE_RECEIVE_CLIENT_KEY_EXCHANGE))
		{
		    receiveClientKeyExchange (memory, length);
		    // A CertificateVerify is expected only if receiveCertificate produced a client signing
		    // key.
		    state = (willAcceptCertificateVerify ()) ? STATE_RECEIVE_CERTIFICATE_VERIFY : STATE_RECEIVE_CHANGE_CIPHER_SPEC;
		} else
		    throw new AlertException ("Unexpected client key-exchange handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    } else if (msgType.equals(HandshakeType.CERTIFICATE_VERIFY)) {
		if (state == STATE_RECEIVE_CERTIFICATE_VERIFY) {
		    receiveCertificateVerify (memory);
		    state = STATE_RECEIVE_CHANGE_CIPHER_SPEC;
		} else
		    throw new AlertException ("Unexpected certificate-verify handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    } else if (msgType.equals(HandshakeType.FINISHED)) {
		// In a full handshake the server answers the client's Finished with its own. In a resume
		// the server's Finished was already sent, so the handshake is complete, and the session is
		// cached again with the original session's getWhen() time.
		if (state == STATE_RECEIVE_FINISHED) {
		    receiveFinished (memory);
		    state = STATE_SEND_CHANGE_CIPHER_SPEC;
		} else if (state == STATE_RECEIVE_RESUME_FINISHED) {
		    receiveFinished (memory);
		    sslServerSupport.cacheSession (new SSLSession (sessionID, certificateList, masterSecret, cachedSession.getWhen ()));
		    state = STATE_AUTHENTICATED;
		} else
		    throw new AlertException ("Unexpected finished handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    } else
		throw new AlertException ("Unknown handshake type (" + msgType + ".)", AlertLevel.FATAL,
		    AlertDescription.UNEXPECTED_MESSAGE);

	    // The message enters the handshake digests only after its handler ran. This is why
	    // receiveCertificateVerify and receiveFinished compute their expected values over the
	    // messages before themselves; moving this earlier would make both checks fail.
	    memory.reset ();
	    byte[] raw = memory.readFully (4 + length);
	    handshakeDigests.writeOpaque (raw);

	} else if (type.equals (ContentType.HANDSHAKEv2)) {
	    // v2 of the spec defines a special form of client hello, the
	    // v2ClientHello, sent using record-level version v2.  If we
	    // support v2 at all, we only support it in the client hello,
	    // so there isn't a separate section of the stateMachine for
	    // the HANDSHAKEv2 type.

	    // To compute digests correctly, however, we need to remember
	    // what kind of client hello we have received.

	    if (!sslServerSupport.isV2Enabled ())
	    {
		// Version-2 style ClientHello records are rejected unless the support object enables them.
		throw new AlertException ("Unexpected client-hello handshake received.",
			AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
	    }
	    memory.mark (0);
	    // For a v2 hello the whole fragment is the message. Length is chosen so that 4 + length
	    // equals the fragment length, which puts the entire fragment into the digests.
	    int length = plain.getFragment ().length - 4;
	    if (state == STATE_RECEIVE_CLIENT_HELLO) {

		receivev2ClientHello (memory);
		state = STATE_SEND_SERVER_HELLO;

	    } else if (state == STATE_AUTHENTICATED) {

		if (!sslServerSupport.allowRenegotiation ())
		    throw new AlertException ("Renegotiation not allowed", AlertLevel.WARNING,
			AlertDescription.NO_RENEGOTIATION);

		// Same hash reset as for a renegotiating v3 ClientHello.
		md5.reset ();
		sha.reset ();

		receivev2ClientHello (memory);
		state = STATE_SEND_SERVER_HELLO;

	    } else {
		throw new AlertException ("Unexpected client-hello handshake received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    }

	    memory.reset ();
	    byte[] raw = memory.readFully (4 + length);

	    handshakeDigests.writeOpaque (raw);

	} else if (type.equals(ContentType.CHANGE_CIPHER_SPEC)) {
	    if (state == STATE_RECEIVE_CHANGE_CIPHER_SPEC) {
		// Switches the read side to the negotiated cipher. A full handshake then expects the
		// client Finished; a resumed one expects the client's resume Finished.
		receiveChangeCipherSpec (memory);
		state = STATE_RECEIVE_FINISHED;
	    } else if (state == STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC) {
		receiveChangeCipherSpec (memory);
		state = STATE_RECEIVE_RESUME_FINISHED;
	    } else {
		throw new AlertException ("Unexpected change-cipher-spec content received.", AlertLevel.FATAL,
			AlertDescription.UNEXPECTED_MESSAGE);
	    }
	} else if (type.equals(ContentType.APPLICATION_DATA)) {
	    // Accepted only once authenticated is set. Empty records are dropped rather than queued,
	    // so receiveData returns no zero-length arrays from them.
	    if (authenticated)
		if (plain.getLength() != 0)
		    applicationDatas.addElement (plain.getFragment ());
		else
		    ;
	    else
		throw new AlertException ("Unexpected application data received.", AlertLevel.FATAL,
		    AlertDescription.UNEXPECTED_MESSAGE);
        } else if (type.equals(ContentType.ALERT)) {
	    // The peer's alert becomes an AlertedException. stateStep decides how it closes the
	    // connection, and receiveData lets a warning close_notify pass.
	    Alert alert = Alert.readFrom (memory);
	    if (SSL.debug)
		debug ("S<- " + alert);
	    throw new AlertedException (alert.getLevel (), alert.getDescription ());
        } else
            throw new AlertException ("Unknown content type (" + type + ".)", AlertLevel.FATAL,
		AlertDescription.UNEXPECTED_MESSAGE);
    }

    // return true if we want to accept the version

    private boolean versionSupported (ProtocolVersion pVer)
    {
	// Rejects record versions below SSLv3 and accepts SSLv3 and every higher version, so a client
	// may use a newer record version than the one negotiated.
	if (pVer.less (ProtocolVersion.SSLV3))
	    return false;
	else
	    if (pVer.equals (ProtocolVersion.SSLV3))
		return true;
	    else
		// any versions of TLS beyond the ones we deployed
		// enrich here.
		return true;

    }

    // receiving phase

    protected void receiveClientHello (SSLDataInputStream memory)
	throws IOException
    {
	// Parses the ClientHello and fills the negotiated fields that sendServerHello and later steps
	// read: protocolVersion, clientRandom, sessionID, cachedSession, cipherSuite,
	// compressionMethod and keyExchangeAlgorithm.
	ClientHello clientHello = ClientHello.readFrom (memory);
	if (SSL.debug)
	    debug ("S<- " + clientHello);

	ProtocolVersion preferredVersion = null;

	ProtocolVersion clientVersion = clientHello.getClientVersion();
	if (sslServerSupport.enableTLS())
	    preferredVersion = ProtocolVersion.TLS;
	else
	    preferredVersion = ProtocolVersion.SSLV3;


	// The negotiated version is the lower of the client's version and the server's preference.
	// Example: with TLS enabled and a client offering SSLv3, TLS is not less than SSLv3, so SSLv3
	// is used. A client offering a version above TLS gets TLS.
	if (preferredVersion.less(clientVersion))
	    protocolVersion = preferredVersion;
	else
	    protocolVersion = clientVersion;

	clientRandom = clientHello.getRandom ();
	SessionID clientSessionID = clientHello.getSessionID ();
	CipherSuite[] cipherSuites = clientHello.getCipherSuites ();
	CompressionMethod[] compressionMethods = clientHello.getCompressionMethods ();

	if (clientVersion.less (ProtocolVersion.SSLV3))
	    throw new AlertException ("Unsupported client version (" + clientVersion + ".)",
		AlertLevel.FATAL, AlertDescription.HANDSHAKE_FAILURE);

	// find a session, if there is one

	cachedSession = sslServerSupport.getCachedSession (clientSessionID);
	// A cache hit keeps the client's session ID and later selects resumption in stateMachine. On a
	// miss a new ID is allocated, and a null allocation is replaced by the empty session ID.
	if (cachedSession == null) {
	    sessionID = sslServerSupport.allocateSessionID ();
	    if (sessionID == null)
		sessionID = SessionID.EMPTY_SESSION_ID;
	} else
	    sessionID = cachedSession.getSessionID ();

	// negotiate the cipher suite

	cipherSuite = sslServerSupport.selectCipherSuite (cipherSuites);
	// The support object picks from the client's offered list; null means no acceptable suite and
	// fails the handshake with HANDSHAKE_FAILURE.
	if (cipherSuite == null)
	    throw new AlertException ("Unable to negotiate cipher suite.", AlertLevel.FATAL,
		AlertDescription.HANDSHAKE_FAILURE);

	// negotiate the compression method

	compressionMethod = sslServerSupport.selectCompressionMethod (compressionMethods);
	if (compressionMethod == null)
	    throw new AlertException ("Unable to negotiate compression method.", AlertLevel.FATAL,
		AlertDescription.HANDSHAKE_FAILURE);

	// Decides which messages sendCertificate and sendServerKeyExchange produce, and how
	// receiveClientKeyExchange derives the premaster secret.
	keyExchangeAlgorithm = cipherSuite.getKeyExchangeAlgorithm ();
    }

    /*
     * Receive a version 2 client hello.
     */
    protected void receivev2ClientHello (SSLDataInputStream memory)
	throws IOException
    {
	// Same negotiation as receiveClientHello, but the hello is parsed from the version-2 layout.
	ClientHello clientHello = ClientHello.readv2From (memory);
	if (SSL.debug)
	    debug ("S<- " + clientHello);

	ProtocolVersion clientVersion = clientHello.getClientVersion();
	ProtocolVersion preferredVersion = (sslServerSupport.enableTLS ()) ? ProtocolVersion.TLS : ProtocolVersion.SSLV3;
	if (preferredVersion.less(clientVersion))
	    protocolVersion = preferredVersion;
	else
	    protocolVersion = clientVersion;

	clientRandom = clientHello.getRandom ();
	SessionID clientSessionID = clientHello.getSessionID ();
	CipherSuite[] cipherSuites = clientHello.getCipherSuites ();
	CompressionMethod[] compressionMethods = clientHello.getCompressionMethods ();

	if (clientVersion.less (ProtocolVersion.SSLV3))
	    throw new AlertException ("Unsupported client version (" + clientVersion + ".)",
		AlertLevel.FATAL, AlertDescription.HANDSHAKE_FAILURE);

	// find a session, if there is one

	cachedSession = sslServerSupport.getCachedSession (clientSessionID);
	if (cachedSession == null) {
	    sessionID = sslServerSupport.allocateSessionID ();
	    if (sessionID == null)
		sessionID = SessionID.EMPTY_SESSION_ID;
	} else
	    sessionID = cachedSession.getSessionID ();

	// negotiate the cipher suite

	cipherSuite = sslServerSupport.selectCipherSuite (cipherSuites);
	if (cipherSuite == null)
	    throw new AlertException ("Unable to negotiate cipher suite.", AlertLevel.FATAL,
		AlertDescription.HANDSHAKE_FAILURE);

	// negotiate the compression method

	compressionMethod = sslServerSupport.selectCompressionMethod (compressionMethods);
	if (compressionMethod == null)
	    throw new AlertException ("Unable to negotiate compression method.", AlertLevel.FATAL,
		AlertDescription.HANDSHAKE_FAILURE);

	keyExchangeAlgorithm = cipherSuite.getKeyExchangeAlgorithm ();
    }

    // send phase

    protected void sendServerHello ()
	throws IOException
    {
	// A fresh server random is made for each handshake from the strong random source. It feeds key
	// derivation and the ServerKeyExchange signature.
	serverRandom = new Random (sslServerSupport.getStrongRandom ());
	ServerHello serverHello = new ServerHello (protocolVersion, serverRandom,
	    sessionID, cipherSuite, compressionMethod);
	Handshake handshake = new Handshake (serverHello, protocolVersion);
	send (handshake);
	// Each sent handshake message is added to the digests right after sending, in the order the
	// client sees it, so both sides hash the same sequence for Finished.
	handshakeDigests.writeStruct (handshake);
    }

    protected void sendCertificate ()
	throws IOException
    {
	// Anonymous key exchanges send no certificate and load no server key.
	if (keyExchangeAlgorithm.isAnonymous ())
	    return;

	ASN1Cert[] certificates = sslServerSupport.getCertificateChain ();
	// A null chain is reported as SSLException and ends the handshake.
	if (certificates == null)
	    throw new SSLException ("No certificates returned.");

	Certificate certificate = new Certificate (certificates);
	Handshake handshake = new Handshake (certificate);
	send (handshake);
	handshakeDigests.writeStruct (handshake);

	if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.RSA)) {
	    // get the private key

	    serverPrivateKey = sslServerSupport.getServerKey ();
	    if (serverPrivateKey == null)
		throw new SSLException ("No private key returned.");

	    // A signing-only RSA key leaves serverEncryptionKey unset, so sendServerKeyExchange makes
	    // a temporary RSA key and signs it with this one. Otherwise the certificate key is used
	    // directly for encryption when the suite is not exportable or the key is at most 512 bits.
	    // An exportable suite with a stronger key also leaves it unset and gets a temporary key.
	    if (sslServerSupport.isServerKeySigningOnly ()) {
		return;
	    } else if (cipherSuite.getIsExportable ().equals (IsExportable.FALSE) ||
		serverPrivateKey.getStrength () <= 512)
	    {

		// for exportable ciphers, private key has to be 512 bits or less
		// including padding and all other gunk

		serverEncryptionKey = serverPrivateKey;
	    }

	    return;
	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL)) {

	    // get the private key

	    serverPrivateKey = sslServerSupport.getServerKey ();
	    // Ephemeral Diffie-Hellman needs the key only to sign the parameters that
	    // sendServerKeyExchange generates.
	    if (serverPrivateKey == null)
		throw new SSLException ("No private key returned.");

	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN)) {

	    // get the private key

	    serverPrivateKey = sslServerSupport.getServerKey ();
	    if (serverPrivateKey == null)
		throw new SSLException ("No private key returned.");

	    // get diffie-hellman parameters

	    diffieHellman = sslServerSupport.getServerDiffieHellman ();
	    // Fixed Diffie-Hellman also needs the server's static parameters; sendServerKeyExchange
	    // fetches them again from the support object.
	    if (diffieHellman == null)
		throw new SSLException ("No Diffie-Hellman returned.");
	}
    }

    protected void sendServerKeyExchange ()
	throws IOException
    {
	// serverParams stays null when no ServerKeyExchange is needed, for example RSA with a usable
	// certificate key or a key exchange no branch below handles; then nothing is sent.
	ServerParams serverParams = null;
	ServerKeyExchange serverKeyExchange;

	if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.RSA)) {

	    // create a new server encryption key, if necessary

	    if (serverEncryptionKey == null) {

		// Temporary RSA key pair: the public half is sent as modulus and exponent, and the private
		// half becomes serverEncryptionKey for decrypting the client's premaster secret.
		JKeyPair serverEncryptionKeyPair = keyManager.getKeyPair ();

		// build the params to send out
		JKey jServerEncryptionKey = new JKey (serverEncryptionKeyPair.getPublicKey ());

		serverParams = new ServerRSAParams (jServerEncryptionKey.getModulus (),
						    jServerEncryptionKey.getExponent ());

		serverEncryptionKey = new JKey (serverEncryptionKeyPair.getPrivateKey ());

		// check the strength for export ciphersuites

		int encryptionKeyStrength = jServerEncryptionKey.getStrength ();
		// Export suites allow RSA keys of at most 512 bits; a stronger temporary key stops the
		// handshake with SSLException.
		if (cipherSuite.getIsExportable ().equals (IsExportable.TRUE) && encryptionKeyStrength > 512)
		    throw new SSLException ("RSA key is too strong (" + encryptionKeyStrength + ".)");
	    }
	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL) ||
		   keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS)) {

	    // Ephemeral and anonymous Diffie-Hellman generate fresh parameters each handshake, under
	    // the same 512-bit export limit. The server's public value comes from generateKeyPair.
	    diffieHellman = sslServerSupport.generateDiffieHellman ();

	    if (diffieHellman == null)
		throw new SSLException ("No Diffie-Hellman generated.");

	    int diffieHellmanStrength = diffieHellman.getStrength ();
	    if (cipherSuite.getIsExportable ().equals (IsExportable.TRUE) && diffieHellmanStrength > 512)
		throw new SSLException ("Diffie-Hellman key is too strong (" + diffieHellmanStrength + ".)");

	    serverParams = new ServerDHParams (diffieHellman.getPrime (), diffieHellman.getBase (),
						diffieHellman.generateKeyPair ());

	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN)) {

	    // Fixed Diffie-Hellman reuses the server's static parameters but still generates the key
	    // pair sent in ServerDHParams.
	    diffieHellman = sslServerSupport.getServerDiffieHellman ();

	    // check the strength for export ciphersuites

	    int diffieHellmanStrength = diffieHellman.getStrength ();
	    if (cipherSuite.getIsExportable ().equals (IsExportable.TRUE) && diffieHellmanStrength > 512)
		throw new SSLException ("Diffie-Hellman key is too strong (" + diffieHellmanStrength + ".)");

	    serverParams = new ServerDHParams (diffieHellman.getPrime (), diffieHellman.getBase (),
						diffieHellman.generateKeyPair ());
	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.FORTEZZA_KEA)) {
	    fortezza = sslServerSupport.getFortezza ();
	    if (fortezza == null)
		throw new SSLException ("No Fortezza returned.");

	    // Fortezza parameters carry only strong random data and are sent unsigned.
	    serverParams = new ServerFortezzaParams (sslServerSupport.getStrongRandom ());
	}

	if (serverParams != null) {
	    if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.FORTEZZA_KEA)) {
		serverKeyExchange = new ServerKeyExchange (serverParams);
	    } else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS)) {
		// Anonymous Diffie-Hellman sends an empty signature.
		serverKeyExchange = new ServerKeyExchange (serverParams, new Signature ());
	    } else {

		    // prepare the signature hash

		JSignature serverKeySignature = serverPrivateKey.getSignature ();

		SSLStruct structUnderSigHash;

		// The signature covers the client random, the server random and the encoded parameters, in
		// that order. It only verifies against that same concatenation, so the order must not
		// change.
		structUnderSigHash = clientRandom;
		serverKeySignature.update (structUnderSigHash.getEncoded ());

		structUnderSigHash = serverRandom;
		serverKeySignature.update (structUnderSigHash.getEncoded ());

		serverKeySignature.update (serverParams.getEncoded ());

		// generate the signature

		Signature serverSignature = new Signature (serverKeySignature.sign ());
		serverKeyExchange = new ServerKeyExchange (serverParams, serverSignature);
	    }

	    // send the message

	    Handshake handshake = new Handshake (serverKeyExchange);
	    send (handshake);
	    handshakeDigests.writeStruct (handshake);
	}
    }

    protected void sendCertificateRequest ()
	throws IOException
    {
	// Records the client certificate policy (0 none, 1 optional, 2 required). This value drives
	// willAcceptCertificate, requireCertificate and the NO_CERTIFICATE handling in stateStep; 0
	// means no request is sent.
	requireClientCertificate = sslServerSupport.requireClientCertificate ();
	if (requireClientCertificate == 0)
	    return;

	CertificateRequest certificateRequest;

	ClientCertificateType[] preferredTypes = sslServerSupport.getPreferredTypes ();
	// Both lists are needed whenever a certificate is requested; null is reported as SSLException.
	if (preferredTypes == null)
	    throw new SSLException ("Null preferred types returned.");

	DistinguishedName[] supportedAuthorities = sslServerSupport.getAcceptableAuthorities ();
	if (supportedAuthorities == null)
	    throw new SSLException ("Null supported authorities returned.");

	certificateRequest = new CertificateRequest (preferredTypes, supportedAuthorities);

	Handshake handshake = new Handshake (certificateRequest);
	send (handshake);
	handshakeDigests.writeStruct (handshake);
    }

    protected void sendServerHelloDone ()
	throws IOException
    {
	// Ends the server flight; the client replies with its Certificate if one was requested, then
	// ClientKeyExchange.
	ServerHelloDone serverHelloDone = new ServerHelloDone ();
	Handshake handshake = new Handshake (serverHelloDone);
	send (handshake);
	handshakeDigests.writeStruct (handshake);
    }

    // receive phase

    protected boolean requireCertificate ()
    {
	// True only for value 2; with 1 the client may skip its Certificate.
	return requireClientCertificate == 2;
    }

    protected boolean willAcceptCertificate ()
    {
	// True for both optional and required policies.
	return requireClientCertificate != 0;
    }

    protected void receiveCertificate (SSLDataInputStream memory)
	throws IOException
    {
	// The chain is kept for the session and handed to acceptCertificate. getClientSigningKey then
	// supplies the key that checks CertificateVerify; a null key means no CertificateVerify is
	// expected.
	Certificate certificate = Certificate.readFrom (memory);
	certificateList = certificate.getCertificateList ();

	sslServerSupport.acceptCertificate (certificateList);
	clientKey = sslServerSupport.getClientSigningKey ();
    }

    protected void receiveClientKeyExchange (SSLDataInputStream memory, int length)
	throws IOException
    {
	// Derives the premaster secret according to keyExchangeAlgorithm, turns it into the master
	// secret (TLS or SSLv3 formula), clears the premaster secret and derives all connection keys.
	// NULL and Fortezza exchanges use an empty premaster secret.
	byte[] preMasterSecret = null;

	if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.NULL))
	    preMasterSecret = new byte[0];
	else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.RSA)) {
	    EncryptedPreMasterSecret encryptedPreMasterSecret =
		EncryptedPreMasterSecret.readFrom (memory, length, protocolVersion);

	    // serverEncryptionKey is either the certificate key chosen in sendCertificate or the
	    // temporary key made in sendServerKeyExchange.
	    AsymmetricCipher cipher = serverEncryptionKey.getAsymmetricCipher ();

	    // a malformed premaster secret is replaced by a random one, so the
	    // handshake fails uniformly when the finished messages are checked

	    byte[] randomPreMasterSecret = new byte[48];
	    preMasterSecretRandom.nextBytes (randomPreMasterSecret);
	    randomPreMasterSecret[0] = 0x03;

	    try {
		preMasterSecret = cipher.decrypt (encryptedPreMasterSecret.getPreMasterSecret ());
	    } catch (SSLException e) {
		preMasterSecret = null;
	    }
	    // Any of the three conditions selects the random secret with no alert raised here;
	    // whichever of the two buffers is not kept is cleared.
	    if (preMasterSecret == null || preMasterSecret.length != 48 || preMasterSecret[0] != 0x03) {
		if (preMasterSecret != null)
		    Util.clear (preMasterSecret);
		preMasterSecret = randomPreMasterSecret;
	    } else
		Util.clear (randomPreMasterSecret);

	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN) ||
		   keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL) ||
		   keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS))
	{

	    // A client Diffie-Hellman value supplied by the support object takes precedence; the value
	    // is parsed from the message only when that returns null.
	    byte[] clientDHYc = sslServerSupport.getClientDHYc ();
	    if (clientDHYc == null)
		clientDHYc = ClientDiffieHellmanPublic.readFrom (memory, false).getDHYc ();
	    preMasterSecret = diffieHellman.deriveKey (clientDHYc);
	} else if (keyExchangeAlgorithm.equals (KeyExchangeAlgorithm.FORTEZZA_KEA)) {
	    preMasterSecret = new byte[0];
	}

	// create master secret

	if (protocolVersion.equals (ProtocolVersion.TLS))
	    masterSecret = SSL.masterSecret (preMasterSecret, clientRandom, serverRandom);
	else
	    masterSecret = SSL.masterSecret (preMasterSecret, clientRandom, serverRandom,
					     sslServerSupport.getSHAHash (), sslServerSupport.getMD5Hash ());

	// clean up the premaster secret

	Util.clear (preMasterSecret);

	// compute the security parameters

	if (protocolVersion.equals (ProtocolVersion.TLS))
	    computeTLSKeys ();
	else
	    computeKeys ();
    }

    /**
     * SSLv3 key derivation streams bytes from successive key blocks through getKeyBytes. It takes
     * the client MAC secret, server MAC secret, client key, server key and, for non-export suites,
     * the client and server IVs, in that order. Example: 20-byte MACs, 16-byte keys and 8-byte IVs
     * draw 20+20+16+16+8+8 = 88 bytes. Resetting both indices makes the first getKeyBytes call
     * build a fresh block.
     */
    protected void computeKeys ()
	throws SSLException
    {
	keyBlockIndex = 0;
	masterIndex = 0;

	// get the cipher parameters

	HashAlgorithm hashAlgorithm = cipherSuite.getHashAlgorithm ();
	BulkCipherAlgorithm bulkCipherAlgorithm = cipherSuite.getBulkCipherAlgorithm ();
	int hashSize = hashAlgorithm.getHashSize ();
	int keyMaterial = bulkCipherAlgorithm.getKeyMaterial ();
	int expKeyMaterial = bulkCipherAlgorithm.getExpKeyMaterial ();
	int IVSize = bulkCipherAlgorithm.getIVSize ();

	// compute the key material and segment

	clientWriteMACSecret = getKeyBytes (hashSize);
	serverWriteMACSecret = getKeyBytes (hashSize);

	clientWriteKey = getKeyBytes (keyMaterial);
	serverWriteKey = getKeyBytes (keyMaterial);

	if (cipherSuite.getIsExportable ().equals (IsExportable.FALSE)) {
	    clientWriteIV = getKeyBytes (IVSize);
	    serverWriteIV = getKeyBytes (IVSize);
	} else {
	    // Export suites shrink each write key to expKeyMaterial bytes by taking MD5 over the drawn
	    // key and both randoms: client random first for the client key, server random first for
	    // the server key. The IVs come from the randoms alone, in the same two orders. The drawn
	    // keys are cleared after hashing.
	    JHash hash  = sslServerSupport.getMD5Hash ();

	    hash.update (clientWriteKey);
	    hash.update (clientRandom.getEncoded ());
	    hash.update (serverRandom.getEncoded ());
	    Util.clear (clientWriteKey);
	    clientWriteKey = hashExtract (hash, expKeyMaterial);

	    hash.update (serverWriteKey);
	    hash.update (serverRandom.getEncoded ());
	    hash.update (clientRandom.getEncoded ());
	    Util.clear (serverWriteKey);
	    serverWriteKey = hashExtract (hash, expKeyMaterial);

	    hash.update (clientRandom.getEncoded ());
	    hash.update (serverRandom.getEncoded ());
	    clientWriteIV = hashExtract (hash, IVSize);

	    hash.update (serverRandom.getEncoded ());
	    hash.update (clientRandom.getEncoded ());
	    serverWriteIV = hashExtract (hash, IVSize);
	}

	// The last key block is cleared once all material has been taken.
	Util.clear (keyBlock);
    }

    protected void computeTLSKeys ()
	throws SSLException
    {
	// TLS derivation takes one PRF block sized for both directions and slices it as client MAC,
	// server MAC, client key, server key, client IV, server IV.
	HashAlgorithm hashAlgorithm = cipherSuite.getHashAlgorithm ();
	BulkCipherAlgorithm bulkCipherAlgorithm = cipherSuite.getBulkCipherAlgorithm ();

	int hashSize = hashAlgorithm.getHashSize ();
	int keyMaterial = bulkCipherAlgorithm.getKeyMaterial ();
	int expKeyMaterial = bulkCipherAlgorithm.getExpKeyMaterial ();
	int IVSize = bulkCipherAlgorithm.getIVSize ();

	// Example: 20-byte MAC secrets, 16-byte keys and 16-byte IVs give blockLength 2*(20+16+16) =
	// 104, sliced at offsets 0, 20, 40, 56, 72 and 88.
	int blockLength = hashSize + keyMaterial + IVSize +
			    hashSize + keyMaterial + IVSize;


	byte[] key_block = getTLSKeyBytes (blockLength);

	clientWriteMACSecret = new byte[hashSize];
	serverWriteMACSecret = new byte[hashSize];

	clientWriteKey = new byte[keyMaterial];
	serverWriteKey = new byte[keyMaterial];

	clientWriteIV = new byte[IVSize];
	serverWriteIV = new byte[IVSize];

	int offset = 0;
	System.arraycopy(key_block, offset, clientWriteMACSecret, 0, hashSize);
	offset += hashSize;
	System.arraycopy(key_block, offset, serverWriteMACSecret, 0, hashSize);
	offset += hashSize;

	System.arraycopy(key_block, offset, clientWriteKey, 0, keyMaterial);
	offset += keyMaterial;
	System.arraycopy(key_block, offset, serverWriteKey, 0, keyMaterial);
	offset += keyMaterial;

	System.arraycopy(key_block, offset, clientWriteIV, 0, IVSize);
	offset += IVSize;
	System.arraycopy(key_block, offset, serverWriteIV, 0, IVSize);
	offset += IVSize;

	// Export suites replace the sliced keys with generateExportKeyBlock outputs of expKeyMaterial
	// bytes (true for the client key, false for the server key). Both IVs come from a separate
	// 2*IVSize block built from the randoms alone and split in half.
	if (cipherSuite.getIsExportable ().equals (IsExportable.TRUE)) {
	    clientWriteKey = SSL.generateExportKeyBlock(clientWriteKey, true,
						clientRandom, serverRandom, expKeyMaterial);
	    serverWriteKey = SSL.generateExportKeyBlock(serverWriteKey, false,
						clientRandom, serverRandom, expKeyMaterial);

	    byte[] ivblock = SSL.generateIVBlock(clientRandom, serverRandom, 2*IVSize);
	    clientWriteIV = new byte[IVSize];
	    serverWriteIV = new byte[IVSize];
	    System.arraycopy(ivblock, 0, clientWriteIV, 0, IVSize);
	    System.arraycopy(ivblock, IVSize, serverWriteIV, 0, IVSize);
	}
    }

    protected byte[] hashExtract (JHash hash, int length)
	throws SSLException
    {
	// Returns the first length bytes of the digest and clears the full digest. A length larger
	// than the digest makes arraycopy throw IndexOutOfBoundsException.
	byte[] output = new byte[length];

	byte[] hashDigest = hash.hash ();

	System.arraycopy (hashDigest, 0, output, 0, length);
	Util.clear (hashDigest);

	return output;
    }

    protected byte[] getKeyBytes (int length)
	throws SSLException
    {
	// Copies length bytes from the current key block and generates the next block when needed;
	// leftover bytes stay for the next call. Example: if a block held 16 bytes, a 20-byte request
	// takes 16 bytes, generates the next block, takes 4, and leaves keyBlockIndex at 4.
	int index = 0;
	byte output[] = new byte[length];

	while (index < output.length) {

	    // masterIndex 0 with keyBlockIndex 0 marks a fresh derivation after computeKeys reset
	    // both. The old block, if any, is cleared before it is replaced, and masterIndex grows by
	    // one per block.
	    if ( ( masterIndex == 0 && keyBlockIndex == 0 ) || keyBlockIndex >= keyBlock.length ) {
		if (keyBlock != null)
		    Util.clear (keyBlock);
		keyBlock = SSL.generateKeyBlock (masterSecret, clientRandom, serverRandom, masterIndex++,
						sslServerSupport.getSHAHash (), sslServerSupport.getMD5Hash ());
		keyBlockIndex = 0;
	    }

	    int blockRemaining = keyBlock.length - keyBlockIndex;
	    int outputRemaining = output.length - index;
	    int amount = Math.min (blockRemaining, outputRemaining);
	    System.arraycopy (keyBlock, keyBlockIndex, output, index, amount);

	    keyBlockIndex += amount;
	    index += amount;
	}

	return output;
    }

    protected byte[] getTLSKeyBytes (int length)
        throws SSLException
    {
	// TLS produces the whole block in one PRF call of exactly the requested length.
	return SSL.generateKeyBlock(masterSecret, clientRandom, serverRandom, length);
    }

    protected boolean requireCertificateVerify ()
    {
	// A client signing key from receiveCertificate is what makes CertificateVerify required.
	return clientKey != null;
    }

    protected boolean willAcceptCertificateVerify ()
    {
	return requireCertificateVerify ();
    }

    protected void receiveCertificateVerify (SSLDataInputStream memory)
	throws IOException
    {
	// Recomputes the hash over all handshake messages so far, which leaves out this
	// CertificateVerify because stateReceive digests it only afterwards. The hashes are cloned so
	// the running md5 and sha stay usable for the Finished checks. SSLv3 mixes the master secret
	// into the hash; TLS does not.
	Signature clientSignature = Signature.readFrom (memory, false);
	if (SSL.debug)
	    debug ("S<- " + clientSignature);

	JSignature signature = clientKey.getSignature ();

	try {
	    if (protocolVersion.equals (ProtocolVersion.TLS))
		SSL.signTLS (signature, (JHash) md5.clone (), (JHash) sha.clone ());
	    else
		SSL.sign (signature, masterSecret, (JHash) md5.clone (), (JHash) sha.clone ());
	} catch (CloneNotSupportedException e) {
	    throw new SSLException ("Hash clone failed.", e);
	}

	// A signature that fails to verify is fatal, with ILLEGAL_PARAMETER.
	if (!signature.verify (clientSignature.getSignature ()))
	    throw new AlertException ("Client signature check failed.",
		AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
    }

    protected void receiveChangeCipherSpec (SSLDataInputStream memory)
	throws IOException
    {
	// Installs the read side with the client write key, IV and MAC secret and restarts the read
	// sequence number at zero. The keys must already exist; they do, because this state follows
	// key exchange or the resume key derivation.
	ChangeCipherSpec changeCipherSpec = ChangeCipherSpec.readFrom (memory);

	if (SSL.debug)
	    debug ("S<- " + changeCipherSpec);

	BulkCipher bulkCipher = cipherSuite.getBulkCipherAlgorithm ().getBulkCipher (sslServerSupport.getCipherDevice ());
	bulkCipher.initDecrypt (clientWriteKey, clientWriteIV);
	sslConnection.setReadCompressionMethod (compressionMethod);
	sslConnection.setReadCipherSuite (cipherSuite);
	sslConnection.setReadMACSecret (clientWriteMACSecret);
	sslConnection.setReadBulkCipher (bulkCipher);
	sslConnection.setReadSeqNum (0);
    }

    protected void receiveFinished (SSLDataInputStream memory)
	throws IOException
    {
	// Compares the client's Finished with values computed over cloned hashes, so the running
	// hashes keep accumulating. This Finished joins the digests only after the check, and the
	// server's own Finished later covers it.
	if ( protocolVersion.equals(ProtocolVersion.TLS) ) {
	    Finished finished = Finished.readTLSFrom(memory);
                
	    Finished calculatedFinished;
	    try {
		SSL.finish (masterSecret, Sender.CLIENT, (JHash) md5.clone (), false);
		SSL.finish (masterSecret, Sender.CLIENT, (JHash) sha.clone (), true);
		// TLS compares one PRF value built from the md5 and sha digests, the master secret and the
		// client label.
		calculatedFinished = new Finished( ((JHash)md5.clone()).hash(),
		    ((JHash)sha.clone()).hash(), masterSecret, "client finished");
	    } catch (CloneNotSupportedException e) {
		throw new SSLException ("Hash clone failed.", e);
	    }

	    if (!Util.equals(calculatedFinished.getPRFHash(), finished.getPRFHash ())) {
		throw new AlertException ("Client finished message does not verify.",
					  AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
	    }
	} else {
	    // receive finished
	    Finished finished = Finished.readFrom(memory);

	    byte[] md5Finished;
	    byte[] shaFinished;
	    try {
		// Sender.CLIENT should _not_ be reversed!
		md5Finished = SSL.finish(masterSecret, Sender.CLIENT, (JHash)md5.clone(), false);
		shaFinished = SSL.finish(masterSecret, Sender.CLIENT, (JHash)sha.clone(), true);
	    } catch (CloneNotSupportedException e) {
		throw new SSLException("Hash clone failed.", e);
	    }

	    // SSLv3 requires both the MD5 and the SHA parts to match.
	    if (!Util.equals(md5Finished, finished.getMD5Hash()) ||
		!Util.equals(shaFinished, finished.getSHAHash()) ) {
		throw new AlertException("Client finished message does not verify.",
					  AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
	    }
	}
    }

    protected void sendChangeCipherSpec ()
	throws IOException
    {
	// The change-cipher-spec record goes out under the old write state, then the write side
	// switches to the server keys with sequence number zero. Holding recordOutput across both
	// steps keeps other senders from writing in between.
	ChangeCipherSpec changeCipherSpec = ChangeCipherSpec.CHANGE_CIPHER_SPEC;

	synchronized (recordOutput) {
	    send (changeCipherSpec);

	    BulkCipher bulkCipher = cipherSuite.getBulkCipherAlgorithm ().getBulkCipher (sslServerSupport.getCipherDevice ());
	    bulkCipher.initEncrypt (serverWriteKey, serverWriteIV);
	    sslConnection.setWriteCompressionMethod (compressionMethod);
	    sslConnection.setWriteCipherSuite (cipherSuite);
	    sslConnection.setWriteBulkCipher (bulkCipher);
	    sslConnection.setWriteMACSecret (serverWriteMACSecret);
	    sslConnection.setWriteSeqNum (0);
	}
    }

    protected void sendFinished ()
	throws IOException
    {
	try {
	    // SSLv3 uses the MD5 and SHA finish values with Sender.SERVER; TLS builds one PRF value
	    // from the md5 and sha digests, the master secret and the server label. The message is
	    // digested after sending, so on resumption the client's Finished, checked later, covers
	    // it.
	    byte[] md5Finished = SSL.finish (masterSecret, Sender.SERVER, (JHash) md5.clone (), false);
	    byte[] shaFinished = SSL.finish (masterSecret, Sender.SERVER, (JHash) sha.clone (), true);

	    Finished finished = null;
	    if ( protocolVersion.equals(ProtocolVersion.TLS) )
		finished = new Finished( ((JHash)md5.clone()).hash(),
					((JHash)sha.clone()).hash(), masterSecret, "server finished");
	    else
		finished = new Finished(md5Finished, shaFinished);
	    Handshake handshake = new Handshake (finished);
	    send (handshake);
	    handshakeDigests.writeStruct (handshake);
	} catch (CloneNotSupportedException e) {
	    throw new SSLException ("Hash clone failed.", e);
	}
    }

    protected void send (SSLContent content)
	throws IOException
    {
	synchronized (recordOutput) {
	    if (closed)
		throw new SSLException ("Connection closed.");

	    if (SSL.debug)
		debug ("S-> " + content);

	    // With no negotiated version yet (for example an alert sent before any ClientHello was
	    // parsed), the configured preference is chosen and stored. Later sends and
	    // getProtocolVersionImpl then report it until receiveClientHello overwrites it.
	    if (protocolVersion == null) {
		if (!sslServerSupport.enableTLS())
		    protocolVersion = ProtocolVersion.SSLV3;
		else
		    protocolVersion = ProtocolVersion.TLS;
	    }

	    if (protocolVersion.equals(ProtocolVersion.TLS))
		recordOutput.sendTLS(content);
	    else
		recordOutput.send(content);
	}
    }

    // data methods

    protected void sendData (byte[] data)
	throws IOException
    {
	// Any send failure after the handshake is treated as fatal. failed suppresses close_notify,
	// cacheSession(null) is called, and the connection is closed before the exception is rethrown.
	if (closed)
	    throw new SSLException ("Connection closed.");

	ApplicationData applicationData = new ApplicationData (data);

	try {
	    send (applicationData);
	} catch (IOException e) {
	    failed = true;
	    sslServerSupport.cacheSession (null);
	    close ();
	    throw e;
	}
    }

    protected byte[] receiveData ()
	throws IOException
    {
	while (true) {
	    // Reads records one state step at a time under the input lock, only while the queue is
	    // empty and the connection is open; a renegotiating ClientHello is processed the same way.
	    // A premature EOF is ignored when flag bit 0 was set, and a warning close_notify is
	    // swallowed; other errors propagate.
	    synchronized (recordInput) {
		if (applicationDatas.size () == 0 && !closed) {
		    try {
			stateStep ();
		    } catch (PrematureEOFException e) {
			if (!ignorePrematureEOF)
			    throw e;
		    } catch (AlertedException e) {
			if (!(e.getLevel ().equals (AlertLevel.WARNING) && e.getDescription ().equals (AlertDescription.CLOSE_NOTIFY)))
			    throw e;
		    }
		}
	    }

	    // Fragments come back in arrival order; null signals end of stream once the connection is
	    // closed and nothing is queued.
	    if (applicationDatas.size () > 0) {
		byte[] data = (byte[]) applicationDatas.elementAt (0);
		applicationDatas.removeElementAt (0);
		return data;
	    }

	    if (closed)
		return null;
	}
    }

    protected void debug (String s)
    {
	// Each line is flushed at once, so debug output keeps pace with the protocol.
	if (SSL.debug) {
	    SSL.getDebugOutputStream ().println (s);
	    SSL.getDebugOutputStream ().flush ();
	}
    }

    // SSLSocket variables

    protected SSLServerSupport sslServerSupport;

    // state variables

    protected int state = STATE_PRE_AUTH;
    /**
     * Set on fatal errors; closeImpl then skips close_notify.
     */
    protected boolean failed;
    /**
     * Taken from bit 0 of the support flags; lets receiveData treat a premature EOF as end of
     * data.
     */
    protected boolean ignorePrematureEOF;

    // protocol version for peer checking (when sending)

    private ProtocolVersion protocolVersion;           // for writing

    // key managers

    private EncryptionKeyManager keyManager;

    /**
     * Shared by all instances; fills the fallback premaster secret in receiveClientKeyExchange.
     */
    private static final SecureRandom preMasterSecretRandom = new SecureRandom ();

    /**
     * Together with repeat, a fragment and its type that stateReceive processes instead of reading
     * a new record, for as long as repeat is non-null.
     */
    ContentType repeatType;
    FragmentInputStream repeat;

    // send and receive result variables

    protected Vector applicationDatas = new Vector();

    // state machine parameters

    protected static final int STATE_PRE_AUTH                       =   0;

    // auth states
    protected static final int STATE_RECEIVE_CLIENT_HELLO           =  10;
    /**
     * The values rise along the handshake. stateReceive checks record versions for every state at
     * or above this one, which includes the resume states (500 and up) and STATE_AUTHENTICATED
     * (1000). New states must keep this ordering.
     */
    protected static final int STATE_SEND_SERVER_HELLO              =  20;
    protected static final int STATE_SEND_CERTIFICATE               =  30;
    protected static final int STATE_SEND_SERVER_KEY_EXCHANGE       =  40;
    protected static final int STATE_SEND_CERTIFICATE_REQUEST       =  50;
    protected static final int STATE_SEND_SERVER_HELLO_DONE         =  60;
    protected static final int STATE_RECEIVE_CERTIFICATE            =  70;
    protected static final int STATE_RECEIVE_CLIENT_KEY_EXCHANGE    =  80;
    protected static final int STATE_RECEIVE_CERTIFICATE_VERIFY     =  90;
    protected static final int STATE_RECEIVE_CHANGE_CIPHER_SPEC     = 100;
    protected static final int STATE_RECEIVE_FINISHED               = 110;
    protected static final int STATE_SEND_CHANGE_CIPHER_SPEC        = 120;
    protected static final int STATE_SEND_FINISHED                  = 130;

    // resume states
    protected static final int STATE_SEND_RESUME_CHANGE_CIPHER_SPEC = 500;
    protected static final int STATE_SEND_RESUME_FINISHED           = 510;
    protected static final int STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC = 520;
    protected static final int STATE_RECEIVE_RESUME_FINISHED            = 530;

    // authenticated state
    protected static final int STATE_AUTHENTICATED                  = 1000;

    // state storage

    protected Random clientRandom;
    /**
     * Sent in ServerHello and stored with each cached session.
     */
    protected SessionID sessionID;
    /**
     * Non-null after a ClientHello whose session ID was found in the cache. It selects the resume
     * path in stateMachine and supplies the original time when the session is cached again.
     */
    protected SSLSession cachedSession;
    protected CipherSuite cipherSuite;
    protected CompressionMethod compressionMethod;
    protected KeyExchangeAlgorithm keyExchangeAlgorithm;
    protected Random serverRandom;
    /**
     * Key from the support object; signs ServerKeyExchange parameters and, for RSA, may also serve
     * as the encryption key.
     */
    protected JPrivateKey serverPrivateKey;
    /**
     * Decrypts the RSA premaster secret; still null after sendCertificate means a temporary key
     * must be generated.
     */
    protected JPrivateKey serverEncryptionKey;
    protected DiffieHellman diffieHellman;
    protected Fortezza fortezza;
    // 0: no client certificate, 1: optional, 2: required
    int requireClientCertificate;
    /**
     * The client's chain, or the chain restored from a cached session; cached together with the
     * master secret.
     */
    protected ASN1Cert[] certificateList;
    /**
     * Non-null only when receiveCertificate got a signing key, which makes CertificateVerify
     * mandatory.
     */
    protected JPublicKey clientKey;
    protected byte[] masterSecret;
    /**
     * The client* secrets are installed on the read side by receiveChangeCipherSpec; the server*
     * ones go to the write side in sendChangeCipherSpec.
     */
    byte[] clientWriteMACSecret;
    byte[] clientWriteKey;
    byte[] clientWriteIV;
    byte[] serverWriteMACSecret;
    byte[] serverWriteKey;
    byte[] serverWriteIV;

    // key-block variables

    protected byte[] keyBlock;
    /**
     * Block counter passed to generateKeyBlock for the SSLv3 key stream.
     */
    protected int masterIndex;
    /**
     * Read position in keyBlock; the bytes before it have already been handed out.
     */
    protected int keyBlockIndex;
}
