/*
 * Base for the protocol implementations. The constructor builds one SSLConnection shared by the
 * record output and record input, and sets up a tee that feeds handshake bytes into running MD5
 * and SHA hashes. Each public final accessor first calls verifyStatus, which runs the subclass's
 * authenticate the first time and remembers the outcome, then delegates to the matching Impl
 * method. The streams it hands out are wrappers whose close routes to close() here, and whose
 * writes go to the subclass's sendData.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLSupport;
import COM.rsa.ssl.impl.SessionID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Base class for protocol-specific classes, providing functionality that is
// common for all of them (e.g., input and output stream management).
//
// The handshake is performed lazily, on the first call that needs it.

public abstract class SSLProtocol {

    /**
     * These two flags are set only in verifyStatus. Once authenticationFailed is true, every later
     * checked call throws.
     */
    protected boolean authenticated;
    protected boolean authenticationFailed;
    /**
     * Read and set only while holding the recordOutput lock, in both close and verifyStatus.
     */
    protected boolean closed;

    protected SSLSocket socket;

    protected OutputStream out;

    protected SSLConnection sslConnection;
    protected RecordOutput recordOutput; // Outgoing data
    protected RecordInput recordInput;

    protected JHash md5;
    protected JHash sha;

    /**
     * One write to this stream updates both md5 and sha, so the two running hashes always cover
     * the same handshake bytes.
     */
    protected TeeOutputStream handshakeDigests; 

    protected ByteArraysInputStream byteArraysInputStream;

    protected SSLProtocol(SSLSocket socket, InputStream in, OutputStream out, SSLSupport sslSupport) throws IOException {
        this.socket = socket;
        this.out = out;

        // The same SSLConnection object goes to both record streams, so a change made for one
        // direction is visible wherever the connection is consulted.
        this.sslConnection = new SSLConnection();
        this.recordOutput = new RecordOutput(out, sslConnection);
        this.recordInput = new RecordInput(in, sslConnection);

        this.md5 = sslSupport.getMD5Hash(); 
        this.sha = sslSupport.getSHAHash();

        OutputStream[] outputStreams = { new HashOutputStream(md5),
                                         new HashOutputStream(sha) };

        this.handshakeDigests = new TeeOutputStream(outputStreams);

        this.byteArraysInputStream = new ByteArraysInputStream(this);
    }

    /**
     * Each call returns a new SSLInputStream, but all of them read from the same
     * byteArraysInputStream.
     */
    public final InputStream getInputStream() throws IOException {
        verifyStatus();
        return new SSLInputStream(byteArraysInputStream, this);
    }

    public final OutputStream getOutputStream() throws IOException {
        verifyStatus();
        return new SSLOutputStream(this); 
    }

    /**
     * The test-and-set under the recordOutput lock lets only the first caller run closeImpl. The
     * underlying out is closed even if closeImpl throws, and an IOException from out.close is
     * dropped.
     */
    public final void close() throws IOException {
        boolean wasClosed;

        synchronized (recordOutput) {
            wasClosed = closed;
            closed = true;
        }
        
        if (!wasClosed) {
            try {
                closeImpl();
            } finally {
                try {
                    out.close();
                } catch (IOException ex) { 
                }
            }
        }
    }

    protected abstract void closeImpl() throws IOException;

    public final void renegotiateSecurityParameters() throws IOException {
        verifyStatus();
        renegotiateSecurityParametersImpl();
    }

    protected abstract void renegotiateSecurityParametersImpl() throws IOException;

    public final ASN1Cert[] getPeerCertificateChain() throws IOException {
        verifyStatus();
        return getPeerCertificateChainImpl();
    }

    protected abstract ASN1Cert[] getPeerCertificateChainImpl() throws IOException;

    public final SessionID getSessionID() throws IOException {
        verifyStatus();
        return getSessionIDImpl();
    }

    protected abstract SessionID getSessionIDImpl() throws IOException;

    public final CipherSuite getCipherSuite() throws IOException {
        verifyStatus();
        return getCipherSuiteImpl();
    }

    protected abstract CipherSuite getCipherSuiteImpl() throws IOException;

    public final CompressionMethod getCompressionMethod() throws IOException {
        verifyStatus();
        return getCompressionMethodImpl();
    }

    protected abstract CompressionMethod getCompressionMethodImpl() throws IOException;

    public final ProtocolVersion getProtocolVersion() throws IOException {
        verifyStatus();
        return getProtocolVersionImpl();
    }

    protected abstract ProtocolVersion getProtocolVersionImpl() throws IOException;

    /**
     * Synchronized, so concurrent first calls run authenticate only once. The authenticated flag
     * is set only after authenticate returns normally. On failure it marks the protocol closed
     * under the same lock that close uses, closes the socket unless it was already closed, and
     * rethrows. Later calls fail with "Authentication failed." and do not retry.
     */
    protected synchronized void verifyStatus() throws IOException {
        if (authenticationFailed) throw new IOException("Authentication failed.");

        if (!authenticated) {
            try {
                authenticate();
                authenticated = true;
            } catch (IOException ex) {
                authenticationFailed = true;

                boolean wasClosed;

                synchronized (recordOutput) {
                    wasClosed = closed;
                    closed = true;
                }

                if (!wasClosed) {
                    try {
                        socket.close();
                    } catch (IOException exc) { 
                    }
                }

                // The original authentication exception is rethrown. Errors from closing the
                // socket were swallowed above so they cannot replace it.
                throw ex;
            }
        }
    }

    protected abstract void authenticate() throws IOException;
	
    protected abstract void sendData(byte[] data) throws IOException;

    protected abstract byte[] receiveData() throws IOException;
}
