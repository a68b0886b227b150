/*
 * Runs the client side of an SSLv3 or TLS handshake as a numbered state machine, then carries
 * application records over the negotiated connection. authenticate calls stateStep repeatedly, and
 * each call runs stateMachine once. Send states emit one message and advance along a fixed chain.
 * Receive states go to stateReceive, which reads one record (or the saved remainder of the
 * previous one), checks that the message is allowed in the current state and passes it to a
 * receive method. The send and receive methods share the negotiated fields (randoms, suite,
 * key-exchange objects, master secret, derived keys), and every handshake message is written to
 * handshakeDigests once it is sent or processed. Any failure inside a step sends or records an
 * alert, sets failed, calls cacheSession with null and closes the connection.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.AlertedException;
import COM.rsa.ssl.impl.BulkCipher;
import COM.rsa.ssl.impl.BulkCipherAlgorithm;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.ClientCertificateType;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.DiffieHellman;
import COM.rsa.ssl.impl.DistinguishedName;
import COM.rsa.ssl.impl.HashAlgorithm;
import COM.rsa.ssl.impl.IsExportable;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.KeyExchangeAlgorithm;
import COM.rsa.ssl.impl.PrematureEOFException;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLClientSupport;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SSLSession;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.struct.Alert;
import COM.rsa.ssl.internal.struct.ApplicationData;
import COM.rsa.ssl.internal.struct.Certificate;
import COM.rsa.ssl.internal.struct.CertificateRequest;
import COM.rsa.ssl.internal.struct.CertificateVerify;
import COM.rsa.ssl.internal.struct.ChangeCipherSpec;
import COM.rsa.ssl.internal.struct.ClientDiffieHellmanPublic;
import COM.rsa.ssl.internal.struct.ClientHello;
import COM.rsa.ssl.internal.struct.ClientKeyExchange;
import COM.rsa.ssl.internal.struct.ContentType;
import COM.rsa.ssl.internal.struct.EncryptedPreMasterSecret;
import COM.rsa.ssl.internal.struct.Finished;
import COM.rsa.ssl.internal.struct.FortezzaKeys;
import COM.rsa.ssl.internal.struct.Handshake;
import COM.rsa.ssl.internal.struct.HandshakeType;
import COM.rsa.ssl.internal.struct.KeyExchangeMsg;
import COM.rsa.ssl.internal.struct.PreMasterSecret;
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
import COM.rsa.ssl.internal.struct.ServerRSAParams;
import COM.rsa.ssl.internal.struct.Signature;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Client protocol built on SSLProtocol's record streams, running hashes and connection state.
 * Handshake fields persist across renegotiations and are overwritten step by step.
 */
public class SSLClientProtocol extends SSLProtocol {
	
	/**
	 * Supplies everything the client must decide or hold: offered suites, cached sessions, random
	 * bytes, certificate acceptance, client credentials and hash and cipher instances.
	 */
	protected SSLClientSupport sslClientSupport;
	
	/**
	 * Current handshake position; only stateMachine's send branches and stateReceive's dispatch
	 * change it.
	 */
	protected int state = STATE_PRE_AUTH;
	
	/**
	 * Set once a fatal alert or I/O error ends a step or a data send. While it is true, closeImpl
	 * sends no close_notify.
	 */
	protected boolean failed;
	
	/**
	 * Taken from bit 0x1 of the support flags. When set, receiveData does not rethrow a
	 * PrematureEOFException.
	 */
	protected boolean ignorePrematureEOF;
	
	/**
	 * Full-handshake states rise in steps of 10 in the order they are visited. stateReceive's
	 * version check relies on this order, because it compares with state >=
	 * STATE_RECEIVE_SERVER_HELLO.
	 */
	protected static final int STATE_PRE_AUTH = 0;
	
	protected static final int STATE_SEND_CLIENT_HELLO = 10;
	
	protected static final int STATE_RECEIVE_SERVER_HELLO = 20;
	
	protected static final int STATE_RECEIVE_CERTIFICATE = 30;
	
	protected static final int STATE_RECEIVE_SERVER_KEY_EXCHANGE = 40;
	
	protected static final int STATE_RECEIVE_CERTIFICATE_REQUEST = 50;
	
	protected static final int STATE_RECEIVE_SERVER_HELLO_DONE = 60;
	
	protected static final int STATE_SEND_CERTIFICATE = 70;
	
	protected static final int STATE_SEND_CLIENT_KEY_EXCHANGE = 80;
	
	protected static final int STATE_SEND_CERTIFICATE_VERIFY = 90;
	
	protected static final int STATE_SEND_CHANGE_CIPHER_SPEC = 100;
	
	protected static final int STATE_SEND_FINISHED = 110;
	
	protected static final int STATE_RECEIVE_CHANGE_CIPHER_SPEC = 120;
	
	protected static final int STATE_RECEIVE_FINISHED = 130;
	
	/**
	 * The resume states (500–530) follow the server-first order of an abbreviated handshake. They
	 * still lie above STATE_RECEIVE_SERVER_HELLO, so the version check covers them.
	 */
	protected static final int STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC = 500;
	
	protected static final int STATE_RECEIVE_RESUME_FINISHED = 510;
	
	protected static final int STATE_SEND_RESUME_CHANGE_CIPHER_SPEC = 520;
	
	protected static final int STATE_SEND_RESUME_FINISHED = 530;
	
	protected static final int STATE_AUTHENTICATED = 1000;
	
	/**
	 * Content type of the bytes still waiting in repeat; both fields are null together when
	 * nothing is pending.
	 */
	ContentType repeatType;
	
	/**
	 * Remainder of a record that held more than one message. The next stateReceive reads from it
	 * instead of reading a new record.
	 */
	FragmentInputStream repeat;
	
	/**
	 * Set to the offered version in sendClientHello and replaced by the server's choice. It
	 * selects TLS or SSLv3 record framing, key derivation and Finished format.
	 */
	protected ProtocolVersion protocolVersion;
	
	/**
	 * Client random from the hello. It is mixed into the master secret, key expansion and the
	 * server key-exchange signature check.
	 */
	protected Random clientRandom;
	
	/**
	 * Cached session offered for resumption, or null. Resumption is taken only when the server
	 * echoes its session ID.
	 */
	protected SSLSession resumeSession;
	
	/**
	 * Suites and compression methods offered in the hello; the server's choices must be found
	 * among these.
	 */
	protected CipherSuite[] cipherSuites;
	
	protected CompressionMethod[] compressionMethods;
	
	protected Random serverRandom;
	
	protected SessionID sessionID;
	
	protected CipherSuite cipherSuite;
	
	protected CompressionMethod compressionMethod;
	
	protected KeyExchangeAlgorithm keyExchangeAlgorithm;
	
	protected ASN1Cert[] certificateList;
	
	/**
	 * Server public key from the certificate. It verifies the ServerKeyExchange signature for the
	 * non-anonymous exchanges.
	 */
	protected JPublicKey serverKey;
	
	/**
	 * Key used to encrypt the RSA pre-master secret. It is set from the certificate only when that
	 * key may encrypt; otherwise ServerKeyExchange must supply it.
	 */
	protected JPublicKey serverEncryptionKey;
	
	/**
	 * Diffie-Hellman state taken from the certificate (fixed DH) or from ServerKeyExchange
	 * parameters. It yields the client public value and the pre-master secret.
	 */
	protected DiffieHellman diffieHellman;
	
	protected ClientCertificateType[] serverRequestedCertificateTypes;
	
	protected DistinguishedName[] serverRequestedCertificateAuthorities;
	
	/**
	 * True only when a Certificate message was actually sent, which is what lets
	 * sendCertificateVerify sign.
	 */
	protected boolean sentCertificate;
	
	/**
	 * Master secret of the current session. It comes from the key exchange or, when resuming, from
	 * the cached session.
	 */
	protected byte[] masterSecret;
	
	/**
	 * Per-direction MAC secrets, bulk keys and IVs. Client values go to the write side, server
	 * values to the read side.
	 */
	byte[] clientWriteMACSecret, clientWriteKey, clientWriteIV, serverWriteMACSecret, serverWriteKey, serverWriteIV;
	
	/**
	 * SSLv3 key-expansion block currently being consumed; getKeyBytes regenerates it as it runs
	 * out.
	 */
	protected byte[] keyBlock;
	
	/**
	 * masterIndex counts the SSLv3 key blocks generated so far; keyBlockIndex is the next unread
	 * byte of keyBlock.
	 */
	protected int masterIndex, keyBlockIndex;
	
	/**
	 * Queue of non-empty application-data fragments, filled by stateReceive and drained by
	 * receiveData in arrival order.
	 */
	protected Vector applicationDatas = new Vector();
	
	public SSLClientProtocol(SSLSocket socket, InputStream iStream, OutputStream oStream, SSLClientSupport sslClientSupport0) throws IOException {
		super(socket, iStream, oStream, sslClientSupport0);
		sslClientSupport = sslClientSupport0;
		// Bit 0x1 of the support flags turns on tolerance of a premature end of stream in
		// receiveData.
		ignorePrematureEOF = (sslClientSupport0.getFlags() & 0x1) != 0;
	}
	
	protected void closeImpl() throws IOException {
		// A close_notify warning is sent only when no fatal failure has been recorded. The alert
		// uses TLS or SSLv3 framing to match the negotiated version.
		if(!failed) {
			Alert alert = new Alert(AlertLevel.WARNING, AlertDescription.CLOSE_NOTIFY);
			if(SSL.debug) {
				debug(new StringBuffer("C-> ").append(alert).toString());
			}
			synchronized(recordOutput) {
				if(ProtocolVersion.TLS.equals(protocolVersion))
					recordOutput.sendTLS(alert);
				else
					recordOutput.send(alert);
			}
		} else {
			return;
		}
	}
	
	protected void renegotiateSecurityParametersImpl() throws IOException {
		synchronized(recordInput) {
			// Holding recordInput keeps incoming records from being consumed by another reader
			// while the new handshake runs. The lock is reentrant, so the nested lock in
			// authenticate works. The running md5 and sha hashes are reset so the new handshake's
			// Finished and CertificateVerify cover only its own messages.
			state = STATE_SEND_CLIENT_HELLO;
			md5.reset();
			sha.reset();
			authenticate();
		}
	}
	
	/**
	 * Returns the server chain from the last handshake, or the cached chain after resumption; null
	 * before any certificate is received.
	 */
	protected ASN1Cert[] getPeerCertificateChainImpl() throws IOException {
		return certificateList;
	}
	
	protected SessionID getSessionIDImpl() throws IOException {
		return sessionID;
	}
	
	protected CipherSuite getCipherSuiteImpl() throws IOException {
		return cipherSuite;
	}
	
	protected CompressionMethod getCompressionMethodImpl() throws IOException {
		return compressionMethod;
	}
	
	protected ProtocolVersion getProtocolVersionImpl() throws IOException {
		return protocolVersion;
	}
	
	/**
	 * Runs one step at a time until the state reaches STATE_AUTHENTICATED. Exceptions from
	 * stateStep propagate. If the connection closes first, an SSLException is thrown.
	 */
	protected void authenticate() throws IOException {
		synchronized(recordInput) {
			do {
				// Tested before each step, so an already-authenticated protocol returns at once
				// without reading anything.
				if(state == STATE_AUTHENTICATED) {
					return;
				}
				stateStep();
			} while(!closed);
			throw new SSLException("Connection closed.");
		}
	}
	
	/**
	 * Runs one state-machine step and turns any failure into an orderly shutdown before rethrowing
	 * the same exception. Warning-level alerts close the connection without setting failed.
	 */
	protected void stateStep() throws IOException {
		try {
			stateMachine();
		} catch(AlertedException alert) {
			if(!alert.getLevel().equals(AlertLevel.WARNING)) {
				failed = true;
				sslClientSupport.cacheSession(null);
			}
			try {
				close();
			} catch(IOException ex1) {}
			throw alert;
		} catch(AlertException alert) {
			Alert alert1 = new Alert(alert.getLevel(), alert.getDescription());
			try {
				send(alert1);
			} catch(IOException e) {}
			if(!alert.getLevel().equals(AlertLevel.WARNING)) {
				failed = true;
				sslClientSupport.cacheSession(null);
			}
			try {
				close();
			} catch(IOException ex) {}
			throw alert;
		} catch(IOException e) {
			Alert alert1 = new Alert(AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
			try {
				send(alert1);
			} catch(IOException e2) {}
			failed = true;
			sslClientSupport.cacheSession(null);
			try {
				close();
			} catch(IOException e3) {}
			throw e;
		}
	}
	
	/**
	 * Summary of state and status flags, printed by stateMachine at the start of each step when
	 * debugging is on.
	 */
	public String toString() {
		return new StringBuffer("SSLClientProtocol[state=").append(stateString()).append(",authenticated=").append(authenticated).append(",failed=").append(failed).append(",closed=").append(closed).append("]").toString();
	}
	
	/**
	 * Maps the state constant to its name; a value that matches no constant prints as UNKNOWN
	 * followed by the number.
	 */
	protected String stateString() {
		if(state == STATE_PRE_AUTH)
			return "PRE_AUTH";
		if(state == STATE_SEND_CLIENT_HELLO)
			return "SEND_CLIENT_HELLO";
		if(state == STATE_RECEIVE_SERVER_HELLO)
			return "RECEIVE_SERVER_HELLO";
		if(state == STATE_RECEIVE_CERTIFICATE)
			return "RECEIVE_CERTIFICATE";
		if(state == STATE_RECEIVE_SERVER_KEY_EXCHANGE)
			return "RECEIVE_SERVER_KEY_EXCHANGE";
		if(state == STATE_RECEIVE_CERTIFICATE_REQUEST)
			return "RECEIVE_CERTIFICATE_REQUEST";
		if(state == STATE_RECEIVE_SERVER_HELLO_DONE)
			return "RECEIVE_SERVER_HELLO_DONE";
		if(state == STATE_SEND_CERTIFICATE)
			return "SEND_CERTIFICATE";
		if(state == STATE_SEND_CLIENT_KEY_EXCHANGE)
			return "SEND_CLIENT_KEY_EXCHANGE";
		if(state == STATE_SEND_CERTIFICATE_VERIFY)
			return "SEND_CERTIFICATE_VERIFY";
		if(state == STATE_SEND_CHANGE_CIPHER_SPEC)
			return "SEND_CHANGE_CIPHER_SPEC";
		if(state == STATE_SEND_FINISHED)
			return "SEND_FINISHED";
		if(state == STATE_RECEIVE_CHANGE_CIPHER_SPEC)
			return "RECEIVE_CHANGE_CIPHER_SPEC";
		if(state == STATE_RECEIVE_FINISHED)
			return "RECEIVE_FINISHED";
		if(state == STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC)
			return "RECEIVE_RESUME_CHANGE_CIPHER_SPEC";
		if(state == STATE_RECEIVE_RESUME_FINISHED)
			return "RECEIVE_RESUME_FINISHED";
		if(state == STATE_SEND_RESUME_CHANGE_CIPHER_SPEC)
			return "SEND_RESUME_CHANGE_CIPHER_SPEC";
		if(state == STATE_SEND_RESUME_FINISHED)
			return "SEND_RESUME_FINISHED";
		if(state == STATE_AUTHENTICATED)
			return "AUTHENTICATED";
		else
			return new StringBuffer("UNKNOWN (").append(state).append(")").toString();
	}
	
	/**
	 * Performs exactly one transition. Send states emit their message and then move on; the state
	 * changes only after the send returns, so a failed send leaves the state unchanged. All
	 * receive states, and the authenticated state, read through stateReceive.
	 */
	protected void stateMachine() throws IOException {
		if(SSL.debug) {
			debug(new StringBuffer("STATE: ").append(toString()).toString());
		}
		switch(state) {
			// PRE_AUTH only moves to SEND_CLIENT_HELLO; the hello goes out on the next step.
			case STATE_PRE_AUTH:
				state = STATE_SEND_CLIENT_HELLO;
				return;
				
			case STATE_SEND_CLIENT_HELLO:
				sendClientHello();
				state = STATE_RECEIVE_SERVER_HELLO;
				return;
				
			case STATE_RECEIVE_SERVER_HELLO:
			case STATE_RECEIVE_CERTIFICATE:
			case STATE_RECEIVE_SERVER_KEY_EXCHANGE:
			case STATE_RECEIVE_CERTIFICATE_REQUEST:
			case STATE_RECEIVE_SERVER_HELLO_DONE:
			case STATE_RECEIVE_CHANGE_CIPHER_SPEC:
			case STATE_RECEIVE_FINISHED:
			case STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC:
			case STATE_RECEIVE_RESUME_FINISHED:
			// After authentication, each step reads one record: application data, a HelloRequest
			// or an alert.
			case STATE_AUTHENTICATED:
				stateReceive();
				return;
				
			case STATE_SEND_CERTIFICATE:
				sendCertificate();
				state = STATE_SEND_CLIENT_KEY_EXCHANGE;
				return;
				
			case STATE_SEND_CLIENT_KEY_EXCHANGE:
				sendClientKeyExchange();
				state = STATE_SEND_CERTIFICATE_VERIFY;
				return;
				
			case STATE_SEND_CERTIFICATE_VERIFY:
				sendCertificateVerify();
				state = STATE_SEND_CHANGE_CIPHER_SPEC;
				return;
				
			case STATE_SEND_CHANGE_CIPHER_SPEC:
				sendChangeCipherSpec();
				state = STATE_SEND_FINISHED;
				return;
				
			case STATE_SEND_FINISHED:
				sendFinished();
				state = STATE_RECEIVE_CHANGE_CIPHER_SPEC;
				return;
				
			case STATE_SEND_RESUME_CHANGE_CIPHER_SPEC:
				sendChangeCipherSpec();
				state = STATE_SEND_RESUME_FINISHED;
				return;
				
			case STATE_SEND_RESUME_FINISHED:
				sendFinished();
				// A resumed session is cached again with the original session's time from
				// resumeSession. A session with an empty ID is never cached.
				if(!sessionID.equals(SessionID.EMPTY_SESSION_ID)) {
					sslClientSupport.cacheSession(new SSLSession(sessionID, certificateList, masterSecret, resumeSession.getWhen()));
				}
				state = STATE_AUTHENTICATED;
				return;
		}
		// Reached for any state value without a case.
		throw new SSLException(new StringBuffer("Illegal state (").append(state).append(".)").toString());
	}
	
	/**
	 * Reads and handles a single record or one handshake message from it. The state changes only
	 * after the message has been validated against the current state and processed. Handshake
	 * bytes are added to the digests only after processing, so a received Finished is checked
	 * against digests that do not yet include itself.
	 */
	protected void stateReceive() throws IOException {
		SSLPlaintext sslPlaintext = null;
		ContentType contentType;
		FragmentInputStream handshakeStream;
		// A pending remainder is handled before anything new is read, so messages are processed in
		// order without another read.
		if(repeat == null) {
			if(closed) {
				return;
			}
			synchronized(recordInput) {
				try {
					sslPlaintext = recordInput.receive();
				} catch(EOFException e) {
					closed = true;
					return;
				}
			}
			// Every state from RECEIVE_SERVER_HELLO on checks the record version against
			// protocolVersion. Only the ServerHello record may differ, and then only to SSLV3 or
			// TLS, which is adopted. Example: a TLS hello answered with an SSLV3 record switches
			// protocolVersion to SSLV3; a later mismatched record is a fatal PROTOCOL_VERSION
			// error.
			if((state >= STATE_RECEIVE_SERVER_HELLO) && (!sslPlaintext.getVersion().equals(protocolVersion))) {
				if(state != STATE_RECEIVE_SERVER_HELLO) {
					throw new AlertException(new StringBuffer("Unexpected protocol version (").append(sslPlaintext.getVersion()).append(".)").toString(), AlertLevel.FATAL, AlertDescription.PROTOCOL_VERSION);
				} else if(sslPlaintext.getVersion().equals(ProtocolVersion.SSLV3)) {
					protocolVersion = ProtocolVersion.SSLV3;
				} else if(sslPlaintext.getVersion().equals(ProtocolVersion.TLS)) {
					protocolVersion = ProtocolVersion.TLS;
				} else {
					throw new AlertException(new StringBuffer("Unexpected protocol version (").append(sslPlaintext.getVersion()).append(".)").toString(), AlertLevel.FATAL, AlertDescription.PROTOCOL_VERSION);
				}
			}
			// The fragment is wrapped in a stream so a record holding several handshake messages
			// can be read one message at a time.
			contentType = sslPlaintext.getType();
			handshakeStream = new FragmentInputStream(sslPlaintext.getFragment());
		} else {
			contentType = repeatType;
			handshakeStream = repeat;
		}
		if(contentType.equals(ContentType.HANDSHAKE)) {
			// Marks the message start so the whole message, header included, can be re-read for
			// the digests after processing.
			handshakeStream.mark(0);
			HandshakeType handshakeType = Handshake.readMsgTypeFrom(handshakeStream);
			// length counts only the message body. The 4 added below covers the header read by
			// readMsgTypeFrom and readLengthFrom.
			int length = Handshake.readLengthFrom(handshakeStream);
			// A HelloRequest is ignored unless the handshake is complete. When complete, it starts
			// a full renegotiation inside this call.
			if(handshakeType.equals(HandshakeType.HELLO_REQUEST)) {
				if(SSL.debug) {
					debug("C<- HelloRequest");
				}
				if(state == STATE_AUTHENTICATED) {
					verifyStatus();
					renegotiateSecurityParametersImpl();
				}
			} else if(handshakeType.equals(HandshakeType.CLIENT_HELLO)) {
				throw new AlertException("Unexpected client-hello handshake received. Looks like I'm talking to a client.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			} else if(handshakeType.equals(HandshakeType.SERVER_HELLO)) {
				if(state != STATE_RECEIVE_SERVER_HELLO)
					throw new AlertException("Unexpected server-hello handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				receiveServerHello(handshakeStream);
				// Resumption needs a cached session whose ID the server echoed. Keys are then
				// derived at once from the cached master secret, and the server's
				// change-cipher-spec is expected next.
				if((resumeSession != null) && (sessionID.equals(resumeSession.getSessionID()))) {
					certificateList = resumeSession.getPeerCertificate();
					masterSecret = resumeSession.getMasterSecret();
					if(protocolVersion.equals(ProtocolVersion.TLS))
						computeTLSKeys();
					else
						computeKeys();
					state = STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC;
				} else {
					// Without resumption, anonymous key exchanges skip the certificate state and
					// go straight to the server key exchange.
					state = (willAcceptCertificate() ? STATE_RECEIVE_CERTIFICATE : STATE_RECEIVE_SERVER_KEY_EXCHANGE);
				}
			} else if(handshakeType.equals(HandshakeType.CERTIFICATE)) {
				if(state != STATE_RECEIVE_CERTIFICATE) {
					throw new AlertException("Unexpected certificate handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else if(!willAcceptCertificate()) {
					throw new AlertException("Unexpected certificate handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else {
					receiveCertificate(handshakeStream);
					state = STATE_RECEIVE_SERVER_KEY_EXCHANGE;
					
				}
			} else if(handshakeType.equals(HandshakeType.SERVER_KEY_EXCHANGE)) {
				// Accepted in RECEIVE_SERVER_KEY_EXCHANGE, or in RECEIVE_CERTIFICATE when no
				// certificate is required. It must also be expected by requireServerKeyExchange.
				if((state != STATE_RECEIVE_CERTIFICATE || requireCertificate()) && state != STATE_RECEIVE_SERVER_KEY_EXCHANGE) {
					throw new AlertException("Unexpected server key-exchange handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else if(!willAcceptServerKeyExchange()) {
					throw new AlertException("Unexpected server key-exchange handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else {
					receiveServerKeyExchange(handshakeStream);
					state = STATE_RECEIVE_CERTIFICATE_REQUEST;
					
				}
			} else if(handshakeType.equals(HandshakeType.CERTIFICATE_REQUEST)) {
				// A CertificateRequest may follow earlier optional messages. Example: an RSA suite
				// whose certificate key may encrypt reaches RECEIVE_SERVER_KEY_EXCHANGE with
				// requireServerKeyExchange false, so the request is accepted there directly.
				if(!(state == STATE_RECEIVE_CERTIFICATE && !requireCertificate() && !requireServerKeyExchange() || state == STATE_RECEIVE_SERVER_KEY_EXCHANGE && !requireServerKeyExchange()) && state != STATE_RECEIVE_CERTIFICATE_REQUEST) {
					throw new AlertException("Unexpected server certificate-request handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else if(!willAcceptCertificateRequest()) {
					throw new AlertException("Unexpected server certificate-request handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				} else {
					receiveCertificateRequest(handshakeStream);
					state = STATE_RECEIVE_SERVER_HELLO_DONE;
					
				}
			} else if(handshakeType.equals(HandshakeType.SERVER_HELLO_DONE)) {
				// ServerHelloDone is accepted from any earlier state whose remaining messages are
				// all optional. requireCertificateRequest always returns false here, so a
				// certificate request is never needed.
				if(!(state == STATE_RECEIVE_CERTIFICATE && !requireCertificate() && !requireServerKeyExchange() && !requireCertificateRequest() || state == STATE_RECEIVE_SERVER_KEY_EXCHANGE && !requireServerKeyExchange() && !requireCertificateRequest() || state == STATE_RECEIVE_CERTIFICATE_REQUEST && !requireCertificateRequest()) && state != STATE_RECEIVE_SERVER_HELLO_DONE)
					throw new AlertException("Unexpected server certificate-request handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				receiveServerHelloDone(handshakeStream);
				// Receiving ServerHelloDone ends the server's flight; the client's send chain
				// starts on the next step.
				state = STATE_SEND_CERTIFICATE;
			} else if(handshakeType.equals(HandshakeType.CERTIFICATE_VERIFY)) {
				throw new AlertException("Unexpected certificate-verify handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			} else if(handshakeType.equals(HandshakeType.CLIENT_KEY_EXCHANGE)) {
				throw new AlertException("Unexpected client key-exchange handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			} else if(handshakeType.equals(HandshakeType.FINISHED)) {
				if(state == STATE_RECEIVE_FINISHED) {
					receiveFinished(handshakeStream);
					// A completed full handshake is offered to the cache unless the server sent an
					// empty session ID.
					if(!sessionID.equals(SessionID.EMPTY_SESSION_ID)) {
						sslClientSupport.cacheSession(new SSLSession(sessionID, certificateList, masterSecret));
					}
					state = STATE_AUTHENTICATED;
				} else if(state == STATE_RECEIVE_RESUME_FINISHED) {
					receiveFinished(handshakeStream);
					state = STATE_SEND_RESUME_CHANGE_CIPHER_SPEC;
				} else {
					throw new AlertException("Unexpected finished handshake received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
				}
			} else {
				throw new AlertException(new StringBuffer("Unknown handshake type (").append(handshakeType).append(".)").toString(), AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			}
			// HelloRequest is never added to the digests. Every other accepted handshake message
			// is re-read whole from the mark and hashed.
			if(!handshakeType.equals(HandshakeType.HELLO_REQUEST)) {
				handshakeStream.reset();
				// Consuming exactly the header plus the body leaves the stream at the next
				// message, if any, for the repeat check below.
				byte[] handshakeData = handshakeStream.readFully(4 + length);
				handshakeDigests.writeOpaque(handshakeData);
			}
		} else if(contentType.equals(ContentType.CHANGE_CIPHER_SPEC)) {
			// Each change-cipher-spec switches the read side to the server keys before the
			// server's encrypted Finished is read.
			if(state == STATE_RECEIVE_CHANGE_CIPHER_SPEC) {
				receiveChangeCipherSpec(handshakeStream);
				state = STATE_RECEIVE_FINISHED;
			} else if(state == STATE_RECEIVE_RESUME_CHANGE_CIPHER_SPEC) {
				receiveChangeCipherSpec(handshakeStream);
				state = STATE_RECEIVE_RESUME_FINISHED;
			} else {
				throw new AlertException("Unexpected change-cipher-spec content received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			}
		} else if(!contentType.equals(ContentType.APPLICATION_DATA)) {
			// An alert from the server becomes an AlertedException; stateStep closes the
			// connection and, unless it is a warning, marks failure.
			if(contentType.equals(ContentType.ALERT)) {
				Alert alert = Alert.readFrom(handshakeStream);
				if(SSL.debug) {
					debug(new StringBuffer("C<- ").append(alert).toString());
				}
				throw new AlertedException(alert.getLevel(), alert.getDescription());
			} else {
				throw new AlertException(new StringBuffer("Unknown content type (").append(contentType).append(".)").toString(), AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			}
		} else {
			if(SSL.debug) {
				debug(new StringBuffer("C<- ApplicationData (").append(sslPlaintext.getLength()).append(" bytes)").toString());
			}
			// sslPlaintext is never null here, because a repeat remainder is never kept for
			// application data. Data before the handshake completes is a fatal error.
			if(!authenticated) {
				throw new AlertException("Unexpected application data received.", AlertLevel.FATAL, AlertDescription.UNEXPECTED_MESSAGE);
			}
			// Empty fragments are dropped so receiveData never returns a zero-length array.
			if(sslPlaintext.getLength() != 0) {
				applicationDatas.addElement(sslPlaintext.getFragment());
			}
		}
		// a record may carry several messages; keep the rest for the next step
		if((contentType.equals(ContentType.APPLICATION_DATA)) || (handshakeStream.available() <= 0)) {
			repeat = null;
			repeatType = null;
		} else {
			repeat = handshakeStream;
			repeatType = contentType;
		}
	}
	
	protected void sendClientHello() throws IOException {
		// The v2-compatible hello is used only for the first handshake and only without a session
		// to resume. Renegotiation and resumption always use the normal record format.
		boolean v2Compatible = sslClientSupport.isV2Enabled() && !authenticated;
		if(sslClientSupport.enableTLS())
			protocolVersion = ProtocolVersion.TLS;
		else
			protocolVersion = ProtocolVersion.SSLV3;
		// A new client random is drawn for every hello, including renegotiations.
		clientRandom = new Random(sslClientSupport.getStrongRandom());
		// When a cached session exists, its ID is offered. Otherwise the empty ID requests a fresh
		// session.
		resumeSession = sslClientSupport.getCachedSession();
		SessionID sessionID0;
		if(resumeSession != null) {
			sessionID0 = resumeSession.getSessionID();
			v2Compatible = false;
		} else {
			sessionID0 = SessionID.EMPTY_SESSION_ID;
		}
		cipherSuites = sslClientSupport.getCipherSuites();
		compressionMethods = sslClientSupport.getCompressionMethods();
		
		ClientHello clientHello = new ClientHello(protocolVersion, clientRandom, sessionID0, cipherSuites, compressionMethods, v2Compatible);
		Handshake handshake = new Handshake(clientHello);
		
		if(v2Compatible)
			sendv2(handshake);
		else
			send(handshake);
		// The hello is added to the digests after sending, as the first message of the handshake
		// transcript.
		handshakeDigests.writeStruct(handshake);
	}
	
	/**
	 * Reads the ServerHello, adopts the server's version and checks that the chosen suite and
	 * compression method were among those offered. Any mismatch is a fatal alert.
	 */
	protected void receiveServerHello(SSLDataInputStream sslDataInputStream) throws IOException {
		
		ServerHello serverHello = ServerHello.readFrom(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(serverHello).toString());
		}
		ProtocolVersion pVersion = serverHello.getServerVersion();
		
		// The random and session ID are stored before validation, so they hold the server's values
		// even when a check below fails.
		serverRandom = serverHello.getRandom();
		sessionID = serverHello.getSessionID();
		
		CipherSuite cSuite = serverHello.getCipherSuite();
		
		CompressionMethod cMethod = serverHello.getCompressionMethod();
		
		if((!pVersion.equals(ProtocolVersion.SSLV3)) && (!pVersion.equals(ProtocolVersion.TLS)))
			throw new AlertException(new StringBuffer("Unsupported server version (").append(pVersion).append(".)").toString(), AlertLevel.FATAL, AlertDescription.HANDSHAKE_FAILURE);
		
		// Only SSLV3 and TLS get past the check above, so this picks one of the two.
		protocolVersion = pVersion.equals(ProtocolVersion.TLS) ? ProtocolVersion.TLS : ProtocolVersion.SSLV3;
		
		// The local CipherSuite instance that equals the server's choice is kept. If none matches,
		// cipherSuite stays null, which triggers the alert.
		cipherSuite = null;
		for(int i = 0; i < cipherSuites.length; i++)
			if(cSuite.equals(cipherSuites[i]))
				cipherSuite = cipherSuites[i];
		
		if(cipherSuite == null)
			throw new AlertException(new StringBuffer("Unrequested cipher suite (").append(cSuite).append(".)").toString(), AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		
		compressionMethod = null;
		for(int i = 0; i < compressionMethods.length; i++)
			if(cMethod.equals(compressionMethods[i]))
				compressionMethod = compressionMethods[i];
		
		if(compressionMethod == null) {
			throw new AlertException(new StringBuffer("Unrequested compression method (").append(cMethod).append(".)").toString(), AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		}
		
		// The support object learns the negotiated suite and compression before any certificate or
		// key is handled.
		sslClientSupport.setParameters(cipherSuite, compressionMethod);
		
		keyExchangeAlgorithm = cipherSuite.getKeyExchangeAlgorithm();
	}
	
	/**
	 * Only anonymous key exchanges do without a server certificate.
	 */
	protected boolean requireCertificate() {
		if(keyExchangeAlgorithm.isAnonymous())
			return false;
		return true;
	}
	
	protected boolean willAcceptCertificate() {
		return requireCertificate();
	}
	
	/**
	 * Stores the server chain, has the support object accept it, and sets serverKey and related
	 * key-exchange state according to the key-exchange algorithm.
	 */
	protected void receiveCertificate(SSLDataInputStream sslDataInputStream) throws IOException {
		Certificate certificate = Certificate.readFrom(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(certificate).toString());
		}
		certificateList = certificate.getCertificateList();
		// Acceptance gets the negotiated version along with the chain. The key methods below read
		// their results from the same support object.
		sslClientSupport.acceptCertificate(certificateList, protocolVersion);
		
		// For RSA, serverEncryptionKey is set only when the certificate key may encrypt. Leaving
		// it null makes requireServerKeyExchange demand a ServerKeyExchange carrying a key.
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.RSA)) {
			serverKey = sslClientSupport.getServerKey();
			if(serverKey == null)
				throw new AlertException("No public key returned.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
			if(sslClientSupport.isServerKeySigningOnly())
				return;
			// Exportable suites cannot use a certificate key stronger than 512. Example: a
			// 1024-strength key on an exportable suite returns early; a 512-strength key is used
			// directly.
			if((!cipherSuite.getIsExportable().equals(IsExportable.FALSE)) && (serverKey.getStrength() > 512))
				return;
			serverEncryptionKey = serverKey;
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL)) {
			serverKey = sslClientSupport.getServerKey();
			if(serverKey == null)
				throw new AlertException("No public key returned.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN)) {
			serverKey = sslClientSupport.getServerKey();
			if(serverKey == null)
				throw new AlertException("No public key returned.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
			// Fixed DH also takes the DH state from the certificate, and fails if none is
			// available.
			diffieHellman = sslClientSupport.getServerDiffieHellman();
			if(diffieHellman == null)
				throw new AlertException("No Diffie-Hellman returned.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		}
	}
	
	/**
	 * True for every Diffie-Hellman variant and for the FORTEZZA_KEA exchange, and for RSA only
	 * while no encryption key came from the certificate.
	 */
	protected boolean requireServerKeyExchange() throws SSLException {
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN) || (keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.RSA) && serverEncryptionKey == null))
			return true;
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.FORTEZZA_KEA))
			return true;
		else
			return false;
	}
	
	protected boolean willAcceptServerKeyExchange() throws SSLException {
		return requireServerKeyExchange();
	}
	
	/**
	 * Reads the key-exchange parameters, checks the server's signature when the exchange is
	 * signed, then installs the RSA encryption key or the DH state from them.
	 */
	protected void receiveServerKeyExchange(SSLDataInputStream sslDataInputStream) throws IOException {
		ServerKeyExchange serverKeyExchange = readServerKeyExchange(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(serverKeyExchange).toString());
		}
		SSLStruct params = serverKeyExchange.getParams();
		// The signed data is the client random, then the server random, then the encoded
		// parameters, in that order. Anonymous DH and the FORTEZZA_KEA exchange are not verified.
		// serverKey must already be set by receiveCertificate.
		if(!keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.FORTEZZA_KEA) && !keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS)) {
			Signature signature = serverKeyExchange.getSignedParams();
			JSignature verifier = serverKey.getSignature();
			SSLStruct cRandom = clientRandom;
			SSLStruct sRandom = serverRandom;
			verifier.update(cRandom.getEncoded());
			verifier.update(sRandom.getEncoded());
			verifier.update(params.getEncoded());
			if(!verifier.verify(signature.getSignature()))
				throw new AlertException("Signature did not verify.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		}
		// An RSA temporary key replaces the missing certificate encryption key used by
		// sendClientKeyExchange.
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.RSA)) {
			ServerRSAParams serverRSAParams = (ServerRSAParams) params;
			serverEncryptionKey = sslClientSupport.decodePublicKey(serverRSAParams.getRSAModulus(), serverRSAParams.getRSAExponent());
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS)) {
			// All DH variants build their state from the server's p, g and Ys, replacing any state
			// taken from the certificate.
			ServerDHParams serverDHParams = (ServerDHParams) params;
			diffieHellman = sslClientSupport.createDiffieHellman(serverDHParams.getDHP(), serverDHParams.getDHG(), serverDHParams.getDHYs());
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.FORTEZZA_KEA))
			;
	}
	
	/**
	 * Picks the parameter format from the key exchange. The boolean passed to Signature.readFrom
	 * is true only for anonymous DH, and for RSA when the algorithm reports itself anonymous.
	 */
	protected ServerKeyExchange readServerKeyExchange(SSLDataInputStream sslDataInputStream) throws IOException {
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.RSA))
			return new ServerKeyExchange(ServerRSAParams.readFrom(sslDataInputStream), Signature.readFrom(sslDataInputStream, keyExchangeAlgorithm.isAnonymous()));
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL))
			return new ServerKeyExchange(ServerDHParams.readFrom(sslDataInputStream), Signature.readFrom(sslDataInputStream, false));
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS))
			return new ServerKeyExchange(ServerDHParams.readFrom(sslDataInputStream), Signature.readFrom(sslDataInputStream, true));
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN))
			return new ServerKeyExchange(ServerDHParams.readFrom(sslDataInputStream), Signature.readFrom(sslDataInputStream, false));
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.FORTEZZA_KEA))
			return new ServerKeyExchange(ServerFortezzaParams.readFrom(sslDataInputStream));
		else
			throw new SSLException(new StringBuffer("Unknown key exchange algorithm (").append(keyExchangeAlgorithm).append(".)").toString());
	}
	
	/**
	 * A certificate request is never required, so every acceptance check may skip it;
	 * willAcceptCertificateRequest always allows it.
	 */
	protected boolean requireCertificateRequest() {
		return false;
	}
	
	protected boolean willAcceptCertificateRequest() {
		return true;
	}
	
	/**
	 * Stores the requested certificate types and authorities. Non-null types later make
	 * sendCertificate answer.
	 */
	protected void receiveCertificateRequest(SSLDataInputStream sslDataInputStream) throws IOException {
		CertificateRequest certificateRequest = CertificateRequest.readFrom(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(certificateRequest).toString());
		}
		serverRequestedCertificateTypes = certificateRequest.getCertificateTypes();
		serverRequestedCertificateAuthorities = certificateRequest.getCertificateAuthorities();
	}
	
	protected void receiveServerHelloDone(SSLDataInputStream sslDataInputStream) throws IOException {
		ServerHelloDone serverHelloDone = ServerHelloDone.readFrom(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(serverHelloDone).toString());
		}
	}
	
	/**
	 * Answers only when the server asked. A chain from the support object is sent as a Certificate
	 * message; when it provides none, a NO_CERTIFICATE warning alert is sent instead, and that
	 * alert is not a handshake message and is not digested.
	 */
	protected void sendCertificate() throws IOException {
		sentCertificate = false;
		if(serverRequestedCertificateTypes != null) {
			ASN1Cert[] asn1Cert = sslClientSupport.getCertificateChain(serverRequestedCertificateTypes, serverRequestedCertificateAuthorities);
			if(asn1Cert != null) {
				Certificate certificate = new Certificate(asn1Cert);
				Handshake handshake = new Handshake(certificate);
				send(handshake);
				handshakeDigests.writeStruct(handshake);
				sentCertificate = true;
				return;
			}
			send(new Alert(AlertLevel.WARNING, AlertDescription.NO_CERTIFICATE));
		}
	}
	
	/**
	 * Builds the pre-master secret for the negotiated exchange, sends it to the server when a
	 * message is needed, then derives the master secret and all connection keys. encoded holds the
	 * pre-master secret until it is wiped.
	 */
	protected void sendClientKeyExchange() throws IOException {
		byte[] encoded;
		KeyExchangeMsg keyExchangeMsg;
		// A NULL exchange has an empty pre-master secret and sends no ClientKeyExchange at all.
		if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.NULL)) {
			keyExchangeMsg = null;
			encoded = new byte[0];
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.RSA)) {
			// The pre-master secret carries the protocol version and random bytes and is encrypted
			// with serverEncryptionKey. The boolean given to EncryptedPreMasterSecret is true only
			// for TLS.
			PreMasterSecret preMasterSec = new PreMasterSecret(protocolVersion, sslClientSupport.getStrongRandom());
			byte[] enc = preMasterSec.getEncoded();
			byte[] epms = serverEncryptionKey.getAsymmetricCipher().encrypt(enc);
			keyExchangeMsg = new EncryptedPreMasterSecret(epms, protocolVersion.equals(ProtocolVersion.TLS));
			encoded = enc;
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL) || keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS)) {
			// When the support object reports that the client DH public value was already sent,
			// the message is left empty. Otherwise a new key pair is generated and its public
			// value is sent. In both cases the shared secret becomes the pre-master secret.
			if(!sslClientSupport.didSendClientDHPublic()) {
				byte[] yc = diffieHellman.generateKeyPair();
				keyExchangeMsg = new ClientDiffieHellmanPublic(yc);
			} else {
				keyExchangeMsg = new ClientDiffieHellmanPublic();
			}
			encoded = diffieHellman.deriveKey();
		} else if(keyExchangeAlgorithm.equals(KeyExchangeAlgorithm.FORTEZZA_KEA)) {
			keyExchangeMsg = new FortezzaKeys(null, null, null, null, null, null, null, null, null);
			encoded = null;
		} else {
			throw new SSLException(new StringBuffer("Unknown key-exchange algorithm (").append(keyExchangeAlgorithm).append(".)").toString());
		}
		if(keyExchangeMsg != null) {
			ClientKeyExchange clientKeyExchange = new ClientKeyExchange(keyExchangeMsg);
			Handshake handshake = new Handshake(clientKeyExchange, protocolVersion);
			send(handshake);
			handshakeDigests.writeStruct(handshake);
		}
		// The master secret depends on the pre-master secret and both randoms. TLS uses one
		// derivation; SSLv3 uses the SHA and MD5 instances from the support object.
		if(protocolVersion.equals(ProtocolVersion.TLS))
			masterSecret = SSL.masterSecret(encoded, clientRandom, serverRandom);
		else
			masterSecret = SSL.masterSecret(encoded, clientRandom, serverRandom, sslClientSupport.getSHAHash(), sslClientSupport.getMD5Hash());
		// The pre-master secret is wiped as soon as the master secret exists.
		Util.clear(encoded);
		// Keys are derived here because sendChangeCipherSpec, which follows after
		// CertificateVerify, needs them.
		if(protocolVersion.equals(ProtocolVersion.TLS))
			computeTLSKeys();
		else
			computeKeys();
	}
	
	/**
	 * SSLv3 key expansion. Slices are taken from a continuous key-block stream in the order client
	 * MAC, server MAC, client key, server key, then both IVs. Example: hash size 20, key material
	 * 16 and IV size 8 consume 20+20+16+16+8+8 = 88 bytes.
	 */
	protected void computeKeys() throws SSLException {
		// Resetting both indexes to zero makes getKeyBytes generate block 0 first. That condition
		// is also what keeps it from reading keyBlock.length while keyBlock is still null.
		keyBlockIndex = 0;
		masterIndex = 0;
		HashAlgorithm hashAlgorithm = cipherSuite.getHashAlgorithm();
		BulkCipherAlgorithm bulkCipherAlgorithm = cipherSuite.getBulkCipherAlgorithm();
		int hashSize = hashAlgorithm.getHashSize();
		int keyMaterial = bulkCipherAlgorithm.getKeyMaterial();
		int expKeyMaterial = bulkCipherAlgorithm.getExpKeyMaterial();
		int ivSize = bulkCipherAlgorithm.getIVSize();
		clientWriteMACSecret = getKeyBytes(hashSize);
		serverWriteMACSecret = getKeyBytes(hashSize);
		clientWriteKey = getKeyBytes(keyMaterial);
		serverWriteKey = getKeyBytes(keyMaterial);
		// Only suites marked not exportable take their IVs from the key block. The other suites
		// rebuild keys and IVs with MD5 below.
		if(cipherSuite.getIsExportable().equals(IsExportable.FALSE)) {
			clientWriteIV = getKeyBytes(ivSize);
			serverWriteIV = getKeyBytes(ivSize);
		} else {
			// An exportable client key is the first expKeyMaterial bytes of MD5 over the expanded
			// key, the client random and the server random. The server key uses the randoms in the
			// opposite order.
			JHash md5 = sslClientSupport.getMD5Hash();
			md5.update(clientWriteKey);
			md5.update(clientRandom.getEncoded());
			md5.update(serverRandom.getEncoded());
			Util.clear(clientWriteKey);
			clientWriteKey = hashExtract(md5, expKeyMaterial);
			md5.update(serverWriteKey);
			md5.update(serverRandom.getEncoded());
			md5.update(clientRandom.getEncoded());
			Util.clear(serverWriteKey);
			serverWriteKey = hashExtract(md5, expKeyMaterial);
			// Export IVs come from MD5 over the two randoms only: client then server for the
			// client IV, server then client for the server IV.
			md5.update(clientRandom.getEncoded());
			md5.update(serverRandom.getEncoded());
			clientWriteIV = hashExtract(md5, ivSize);
			md5.update(serverRandom.getEncoded());
			md5.update(clientRandom.getEncoded());
			serverWriteIV = hashExtract(md5, ivSize);
		}
		// The remaining key-block bytes are wiped once all slices have been taken.
		Util.clear(keyBlock);
	}
	
	/**
	 * TLS key expansion. A single key block of exactly the needed length is split in fixed order,
	 * with ctr as the running offset. Example: hash size 20, key material 16 and IV size 8 give 88
	 * bytes, with slices starting at 0, 20, 40, 56, 72 and 80.
	 */
	protected void computeTLSKeys() throws SSLException {
		HashAlgorithm hashAlgorithm = cipherSuite.getHashAlgorithm();
		int ctr = 0;
		BulkCipherAlgorithm bulkCipherAlgorithm = cipherSuite.getBulkCipherAlgorithm();
		int hashSize = hashAlgorithm.getHashSize();
		int keyMaterial = bulkCipherAlgorithm.getKeyMaterial();
		int expKeyMaterial = bulkCipherAlgorithm.getExpKeyMaterial();
		int ivSize = bulkCipherAlgorithm.getIVSize();
		// Two MAC secrets, two keys and two IVs: the block is exactly the sum of the six slice
		// sizes.
		int totalBytes = hashSize + keyMaterial + ivSize + hashSize + keyMaterial + ivSize;
		byte[] keyData = getTLSKeyBytes(totalBytes);
		clientWriteMACSecret = new byte[hashSize];
		serverWriteMACSecret = new byte[hashSize];
		clientWriteKey = new byte[keyMaterial];
		serverWriteKey = new byte[keyMaterial];
		clientWriteIV = new byte[ivSize];
		serverWriteIV = new byte[ivSize];
		System.arraycopy(keyData, ctr, clientWriteMACSecret, 0, hashSize);
		ctr += hashSize;
		System.arraycopy(keyData, ctr, serverWriteMACSecret, 0, hashSize);
		ctr += hashSize;
		System.arraycopy(keyData, ctr, clientWriteKey, 0, keyMaterial);
		ctr += keyMaterial;
		System.arraycopy(keyData, ctr, serverWriteKey, 0, keyMaterial);
		ctr += keyMaterial;
		System.arraycopy(keyData, ctr, clientWriteIV, 0, ivSize);
		ctr += ivSize;
		System.arraycopy(keyData, ctr, serverWriteIV, 0, ivSize);
		ctr += ivSize;
		// For suites marked exportable, each write key is rebuilt from its raw slice, with a flag
		// that is true for the client key. Both IVs are split from one generated block of twice
		// the IV size: the client IV is the first half, the server IV the second.
		if(cipherSuite.getIsExportable().equals(IsExportable.TRUE)) {
			clientWriteKey = SSL.generateExportKeyBlock(clientWriteKey, true, clientRandom, serverRandom, expKeyMaterial);
			serverWriteKey = SSL.generateExportKeyBlock(serverWriteKey, false, clientRandom, serverRandom, expKeyMaterial);
			keyData = SSL.generateIVBlock(clientRandom, serverRandom, ivSize * 2);
			clientWriteIV = new byte[8];
			serverWriteIV = new byte[8];
			System.arraycopy(keyData, 0, clientWriteIV, 0, ivSize);
			System.arraycopy(keyData, ivSize, serverWriteIV, 0, ivSize);
		}
	}
	
	/**
	 * Finishes the digest and returns its first i bytes, wiping the full digest output. i must not
	 * exceed the digest length, or arraycopy throws.
	 */
	protected byte[] hashExtract(JHash jhash, int i) throws SSLException {
		byte[] newData = jhash.hash();
		byte[] data = new byte[i];
		System.arraycopy(newData, 0, data, 0, i);
		Util.clear(newData);
		return data;
	}
	
	/**
	 * TLS key block of exactly totalBytes from the master secret and both randoms.
	 */
	protected byte[] getTLSKeyBytes(int totalBytes) throws SSLException {
		return SSL.generateKeyBlock(masterSecret, clientRandom, serverRandom, totalBytes);
	}
	
	/**
	 * Returns the next totalBytes of the SSLv3 key-block stream, crossing block boundaries as
	 * needed. Example: if blocks were 16 bytes, asking for 20 takes all of block 0, generates
	 * block 1 and takes 4 bytes, leaving keyBlockIndex at 4. A zero request returns an empty
	 * array.
	 */
	protected byte[] getKeyBytes(int totalBytes) throws SSLException {
		byte[] keyBlockB = new byte[totalBytes];
		int bytes = 0;
		for(int ctr = 0; ctr < totalBytes; ctr += bytes) {
			// A new block is generated at the very start (both indexes zero) or when the current
			// block is used up. The old block is wiped before it is replaced.
			if((masterIndex == 0 && keyBlockIndex == 0) || keyBlockIndex >= keyBlock.length) {
				if(keyBlock != null)
					Util.clear(keyBlock);
				keyBlock = SSL.generateKeyBlock(masterSecret, clientRandom, serverRandom, masterIndex++, sslClientSupport.getSHAHash(), sslClientSupport.getMD5Hash());
				keyBlockIndex = 0;
			}
			// Copies whatever is left in the block or still needed, whichever is smaller.
			bytes = Math.min(keyBlock.length - keyBlockIndex, keyBlockB.length - ctr);
			System.arraycopy(keyBlock, keyBlockIndex, keyBlockB, ctr, bytes);
			keyBlockIndex += bytes;
		}
		
		return keyBlockB;
	}
	
	/**
	 * Proves possession of the client key by signing the handshake hashes up to this point. It
	 * runs only when sendCertificate actually sent a chain.
	 */
	protected void sendCertificateVerify() throws IOException {
		if(sentCertificate) {
			JSignature jSignature = sslClientSupport.getClientSigningKey().getSignature();
			try {
				// Clones are signed so the running md5 and sha keep accumulating for Finished. The
				// SSLv3 form also mixes in the master secret.
				if(protocolVersion.equals(ProtocolVersion.TLS))
					SSL.signTLS(jSignature, (JHash) md5.clone(), (JHash) sha.clone());
				else
					SSL.sign(jSignature, masterSecret, (JHash) md5.clone(), (JHash) sha.clone());
			} catch(CloneNotSupportedException e) {
				throw new SSLException("Hash clone failed.", e);
			}
			byte[] signature = jSignature.sign();
			CertificateVerify certificateVerify = new CertificateVerify(new Signature(signature));
			Handshake handshake = new Handshake(certificateVerify);
			send(handshake);
			// The CertificateVerify is digested so both Finished messages cover it.
			handshakeDigests.writeStruct(handshake);
		}
	}
	
	/**
	 * Sends change-cipher-spec under the old write state, then installs the client write key, IV,
	 * MAC secret and compression with sequence number 0.
	 */
	protected void sendChangeCipherSpec() throws IOException {
		ChangeCipherSpec changeCipherSpec = ChangeCipherSpec.CHANGE_CIPHER_SPEC;
		// Both steps happen under recordOutput, so no other record can be written between the
		// change-cipher-spec and the switch to the new keys.
		synchronized(recordOutput) {
			send(changeCipherSpec);
			BulkCipher bulkCipher = cipherSuite.getBulkCipherAlgorithm().getBulkCipher(sslClientSupport.getCipherDevice());
			bulkCipher.initEncrypt(clientWriteKey, clientWriteIV);
			sslConnection.setWriteCompressionMethod(compressionMethod);
			sslConnection.setWriteCipherSuite(cipherSuite);
			sslConnection.setWriteBulkCipher(bulkCipher);
			sslConnection.setWriteMACSecret(clientWriteMACSecret);
			sslConnection.setWriteSeqNum(0);
		}
	}
	
	/**
	 * Builds the client Finished from clones of the running hashes, so the originals still include
	 * this message afterwards for checking the server's Finished.
	 */
	protected void sendFinished() throws IOException {
		byte[] md5Hash;
		byte[] shaHash;
		try {
			md5Hash = SSL.finish(masterSecret, Sender.CLIENT, (JHash) md5.clone(), false);
			shaHash = SSL.finish(masterSecret, Sender.CLIENT, (JHash) sha.clone(), true);
		} catch(CloneNotSupportedException e) {
			throw new SSLException("Hash clone failed.", e);
		}
		Finished finished;
		// TLS uses one PRF value over both hashes with the "client finished" label; SSLv3 sends
		// the separate MD5 and SHA finish values.
		if(protocolVersion.equals(ProtocolVersion.TLS)) {
			try {
				finished = new Finished(((JHash) md5.clone()).hash(), ((JHash) sha.clone()).hash(), masterSecret, "client finished");
			} catch(CloneNotSupportedException e) {
				throw new IOException("Can not make PRF");
			}
		} else {
			finished = new Finished(md5Hash, shaHash);
		}
		// The Finished is added to the digests after sending. In a full handshake the server's
		// Finished is then checked against a transcript that includes it.
		Handshake handshake = new Handshake(finished, protocolVersion);
		send(handshake);
		handshakeDigests.writeStruct(handshake);
	}
	
	/**
	 * Reads the change-cipher-spec and switches the read side to the server write key, IV, MAC
	 * secret and compression, with sequence number 0.
	 */
	protected void receiveChangeCipherSpec(SSLDataInputStream sslDataInputStream) throws IOException {
		ChangeCipherSpec changeCipherSpec = ChangeCipherSpec.readFrom(sslDataInputStream);
		if(SSL.debug) {
			debug(new StringBuffer("C<- ").append(changeCipherSpec).toString());
		}
		BulkCipher bulkCipher = cipherSuite.getBulkCipherAlgorithm().getBulkCipher(sslClientSupport.getCipherDevice());
		bulkCipher.initDecrypt(serverWriteKey, serverWriteIV);
		sslConnection.setReadCompressionMethod(compressionMethod);
		sslConnection.setReadCipherSuite(cipherSuite);
		sslConnection.setReadMACSecret(serverWriteMACSecret);
		sslConnection.setReadBulkCipher(bulkCipher);
		sslConnection.setReadSeqNum(0);
	}
	
	/**
	 * Recomputes the server's expected Finished from clones of the running hashes with
	 * Sender.SERVER and compares it with the received one. The received Finished is not yet in the
	 * digests here.
	 */
	protected void receiveFinished(SSLDataInputStream sslDataInputStream) throws IOException {
		if(protocolVersion.equals(ProtocolVersion.TLS)) {
			Finished finished = Finished.readTLSFrom(sslDataInputStream);
			if(SSL.debug) {
				debug(new StringBuffer("C<- ").append(finished).toString());
			}
			byte[] data;
			try {
				data = SSL.finish(masterSecret, Sender.SERVER, (JHash) md5.clone(), (JHash) sha.clone());
			} catch(CloneNotSupportedException e) {
				throw new SSLException("Hash clone failed.", e);
			}
			// TLS compares a single PRF value; any difference is a fatal ILLEGAL_PARAMETER alert.
			if(!Util.equals(data, finished.getPRFHash()))
				throw new AlertException("Server finished message does not verify.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		} else {
			Finished finished = Finished.readFrom(sslDataInputStream);
			if(SSL.debug) {
				debug(new StringBuffer("C<- ").append(finished).toString());
			}
			byte[] md5Hash;
			byte[] shaHash;
			try {
				md5Hash = SSL.finish(masterSecret, Sender.SERVER, (JHash) md5.clone(), false);
				shaHash = SSL.finish(masterSecret, Sender.SERVER, (JHash) sha.clone(), true);
			} catch(CloneNotSupportedException e) {
				throw new SSLException("Hash clone failed.", e);
			}
			// SSLv3 requires both the MD5 and SHA values to match.
			if(!Util.equals(md5Hash, finished.getMD5Hash()) || !Util.equals(shaHash, finished.getSHAHash()))
				throw new AlertException("Server finished message does not verify.", AlertLevel.FATAL, AlertDescription.ILLEGAL_PARAMETER);
		}
	}
	
	/**
	 * Writes one record under the output lock, refusing once closed. TLS or SSLv3 framing is
	 * chosen by protocolVersion, so protocolVersion must already be set.
	 */
	protected void send(SSLContent sslContent) throws IOException {
		synchronized(recordOutput) {
			if(closed)
				throw new SSLException("Connection closed.");
			if(SSL.debug) {
				debug(new StringBuffer("C-> ").append(sslContent).toString());
			}
			if(protocolVersion.equals(ProtocolVersion.TLS))
				recordOutput.sendTLS(sslContent);
			else
				recordOutput.send(sslContent);
		}
	}
	
	/**
	 * Writes a record in the v2-compatible format; sendClientHello uses it only for an initial
	 * hello.
	 */
	protected void sendv2(SSLContent sslContent) throws IOException {
		synchronized(recordOutput) {
			if(closed)
				throw new SSLException("Connection closed.");
			if(SSL.debug) {
				debug(new StringBuffer("C-> ").append(sslContent).toString());
			}
			recordOutput.sendv2(sslContent);
		}
	}
	
	/**
	 * An application-data write failure is fatal: the protocol is marked failed, cacheSession is
	 * called with null, the connection is closed and the error rethrown.
	 */
	protected void sendData(byte[] data) throws IOException {
		ApplicationData applicationData = new ApplicationData(data);
		try {
			send(applicationData);
		} catch(IOException e) {
			failed = true;
			sslClientSupport.cacheSession(null);
			close();
			throw e;
		}
	}
	
	/**
	 * Returns the oldest queued fragment, stepping the state machine one record at a time until
	 * data arrives. Returns null once the connection is closed with nothing queued.
	 */
	protected byte[] receiveData() throws IOException {
		do {
			synchronized(recordInput) {
				if(applicationDatas.size() == 0 && !closed) {
					try {
						stateStep();
					} catch(PrematureEOFException e) {
						// With the 0x1 flag, a premature end of stream is swallowed and the loop
						// goes on, ending once closed is set.
						if(ignorePrematureEOF)
							;
						else
							throw e;
					} catch(AlertedException e) {
						// A close_notify warning from the server is a normal end: stateStep has
						// already closed the connection, so the loop exits. Any other alert is
						// rethrown.
						if(!e.getLevel().equals(AlertLevel.WARNING) || !e.getDescription().equals(AlertDescription.CLOSE_NOTIFY))
							throw e;
					}
				}
			}
			// Fragments already queued are still returned after the connection closes.
			if(applicationDatas.size() > 0) {
				byte[] data = (byte[]) applicationDatas.elementAt(0);
				applicationDatas.removeElementAt(0);
				return data;
			}
		} while(!closed);
		
		return null;
	}
	
	protected void debug(String debugInfo) {
		System.out.println(new StringBuffer("debug = ").append(SSL.debug).toString());
		// Callers test SSL.debug before building their messages; this check keeps the debug stream
		// silent when debugging is off.
		if(SSL.debug) {
			SSL.getDebugOutputStream().println(debugInfo);
			SSL.getDebugOutputStream().flush();
		}
	}
}
