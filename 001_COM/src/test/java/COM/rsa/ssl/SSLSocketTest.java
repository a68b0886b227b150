package COM.rsa.ssl;

import COM.rsa.ssl.crypto.JSAFE_CipherSuite;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLServerSupportFactory;
import COM.rsa.ssl.extra.GZIPCompressionMethod;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLServerSupport;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static COM.rsa.ssl.SSLTestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

/** The library's own SSLSocket against its own SSLServerSocket on 127.0.0.1. */
class SSLSocketTest {

    static final CipherSuite[] SUITES = {
        JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_MD5, JSAFE_CipherSuite.SSL_RSA_WITH_RC4_128_SHA,
        JSAFE_CipherSuite.SSL_RSA_WITH_DES_CBC_SHA, JSAFE_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
        JSAFE_CipherSuite.SSL_RSA_WITH_NULL_MD5, JSAFE_CipherSuite.SSL_RSA_WITH_NULL_SHA,
        JSAFE_CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA, JSAFE_CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5,
        JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5, JSAFE_CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA};

    @Test
    void handshakeAndDataForEachSuiteInSSL3AndTLS() throws Exception {
        JSAFE_SSLServerSupportFactory sf = server();
        sf.setCipherSuites(SUITES);
        SSLServerSocket server = echo(sf, 2 * SUITES.length);
        for (boolean tls : new boolean[] {false, true}) {
            for (CipherSuite suite : SUITES) {
                JSAFE_SSLClientSupportFactory cf = client();
                cf.enableTLS(tls);
                cf.setCipherSuites(new CipherSuite[] {suite});
                try (SSLSocket s = new SSLSocket("127.0.0.1", server.getLocalPort(), cf)) {
                    String line = "line over " + suite + " \u00ff\u0001 " + "x".repeat(300);
                    assertEquals(new StringBuilder(line).reverse().toString(), talk(s, line), suite + " tls " + tls);
                    assertEquals(suite, s.getCipherSuite());
                    assertEquals(tls ? ProtocolVersion.TLS : ProtocolVersion.SSLV3, s.getProtocolVersion());
                }
            }
        }
    }

    @Test
    void unknownIssuerOrExpiredServerIsRefused() throws Exception {
        JSAFE_SSLClientSupportFactory lacksIssuer = new JSAFE_SSLClientSupportFactory();
        lacksIssuer.addCACertificate(chain("client")[0]);
        try (SSLSocket s = new SSLSocket("127.0.0.1", echo(server(), 1).getLocalPort(), lacksIssuer)) {
            assertThrows(IOException.class, () -> talk(s, "hello"));
        }
        try (SSLSocket s = new SSLSocket("127.0.0.1", echo(server("expired"), 1).getLocalPort(), client())) {
            assertThrows(IOException.class, () -> talk(s, "hello"));
        }
    }

    @Test
    void serverClosesAnAcceptedSocketBeforeAnyHandshake() throws Exception {
        SSLServerSocket server = new SSLServerSocket(0, 5, InetAddress.getByName("127.0.0.1"), server());
        try (Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            assertDoesNotThrow(() -> server.accept().close());
        }
    }

    @Test
    void clientAuthentication() throws Exception {
        JSAFE_SSLServerSupportFactory sf = server();
        sf.addCACertificate(chain("ca")[0]);
        sf.setClientAuthentication(SSLServerSupport.CLIENT_AUTHENTICATION_REQUIRED);
        SSLServerSocket server = echo(sf, 2);
        for (boolean tls : new boolean[] {false, true}) {
            JSAFE_SSLClientSupportFactory cf = client();
            cf.enableTLS(tls);
            cf.addCertificateChain(chain("client"), key("client"));
            try (SSLSocket s = new SSLSocket("127.0.0.1", server.getLocalPort(), cf)) {
                assertEquals("olleh", talk(s, "hello"));
            }
        }
        SSLServerSocket server2 = echo(sf, 1);
        try (SSLSocket s = new SSLSocket("127.0.0.1", server2.getLocalPort(), client())) {
            assertThrows(IOException.class, () -> talk(s, "hello"));
        }
    }

    @Test
    void resumptionAndRenegotiation() throws Exception {
        for (boolean tls : new boolean[] {false, true}) {
            SSLServerSocket server = echo(server(), 2);
            JSAFE_SSLClientSupportFactory cf = client();
            cf.enableTLS(tls);
            AtomicInteger fullHandshakes = new AtomicInteger();
            cf.setPostVerifier(cert -> fullHandshakes.incrementAndGet());
            try (SSLSocket s = new SSLSocket("127.0.0.1", server.getLocalPort(), cf)) {
                assertEquals("olleh", talk(s, "hello"));
            }
            try (SSLSocket s = new SSLSocket("127.0.0.1", server.getLocalPort(), cf)) {
                assertEquals("olleh", talk(s, "hello"));
                assertEquals(1, fullHandshakes.get(), "the second connection resumes the session");
                cf.setCipherSuites(new CipherSuite[] {JSAFE_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA});
                cf.setMaximumCacheTime(0); // a full handshake this time
                s.renegotiateSecurityParameters();
                assertEquals(JSAFE_CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA, s.getCipherSuite());
                assertEquals(2, fullHandshakes.get());
                assertEquals("dlrow", talk(s, "world"));
            }
        }
    }

    @Test
    void gzipCompression() throws Exception {
        JSAFE_SSLServerSupportFactory sf = server();
        sf.setCompressionMethods(GZIPCompressionMethod.COMPRESSION_METHODS_GZIP_OR_NULL);
        SSLServerSocket server = echo(sf, 1);
        JSAFE_SSLClientSupportFactory cf = client();
        cf.setCompressionMethods(GZIPCompressionMethod.COMPRESSION_METHODS_GZIP_OR_NULL);
        cf.enableV2(false); // an SSL 2.0 hello carries no compression methods
        try (SSLSocket s = new SSLSocket("127.0.0.1", server.getLocalPort(), cf)) {
            String line = "compress me ".repeat(500);
            assertEquals(new StringBuilder(line).reverse().toString(), talk(s, line));
            assertEquals(GZIPCompressionMethod.GZIP, s.getCompressionMethod());
        }
    }
}
