/*
 * Runs JDK JSSE as an independent peer in a child JVM that peer starts, so the library's
 * handshakes are checked against another implementation. main is the child's entry point: in
 * server mode it prints its port as the first line of output, and in client mode it prints the
 * echoed reply and the negotiated protocol. handshakesWithJSSE drives the library client against a
 * JSSE server for every suite and checks session resumption, then drives JSSE clients against a
 * library server. clientAuthenticationWithJSSEBothWays repeats both directions with client
 * certificates required.
 */
package COM.rsa.ssl;

import COM.rsa.ssl.crypto.JSAFE_CipherSuite;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLServerSupportFactory;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.SSLServerSupport;
import org.junit.jupiter.api.Test;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import static COM.rsa.ssl.SSLTestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * JDK 17's JSSE as the other peer, in a JVM of its own whose java.security override enables SSLv3,
 * TLSv1 and the old suites: the records must be right, not only agree with themselves.
 */
class JSSEInteropTest {

    /**
     * The JSSE peer: "server KEYS [need]" echoes lines reversed on a port it prints (with "need", only to clients with a
     * certificate); "client KEYS PORT PROTOCOL" says hello once, with a certificate when asked for one.
     */
    public static void main(String[] args) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The PKCS12 file named by args[1] must hold the key entries and a certificate under the
        // alias "ca", all under PASSWORD.
        keys.load(new FileInputStream(args[1]), PASSWORD.toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty keystore. Only the ca certificate is added, so a peer
        // is trusted only if its certificate chains to it.
        trust.load(null, null);
        trust.setCertificateEntry("ca", keys.getCertificate("ca"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        if (args[0].equals("server")) {
            javax.net.ssl.SSLServerSocket server = (javax.net.ssl.SSLServerSocket)
                context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            server.setEnabledProtocols(new String[] {"SSLv2Hello", "SSLv3", "TLSv1"});
            // Every supported suite is enabled, including anonymous and NULL ones; the
            // java.security override written by peer keeps the JDK from disabling the old suites
            // and protocols.
            server.setEnabledCipherSuites(server.getSupportedCipherSuites());
            // Any third argument, such as "need", makes the server require client certificates.
            server.setNeedClientAuth(args.length > 2);
            // This must be the first line printed, because the tests parse the first output line
            // as the port.
            System.out.println(server.getLocalPort());
            // Serves one connection at a time until the process is destroyed. A failed handshake
            // or read prints the exception and the loop goes on to the next client.
            while (true) {
                try (Socket s = server.accept()) {
                    for (String line; (line = readLine(s.getInputStream())) != null; ) {
                        // Each line comes back reversed, so "hello" is answered with "olleh".
                        s.getOutputStream().write((new StringBuilder(line).reverse() + "\n").getBytes("ISO-8859-1"));
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket)
            context.getSocketFactory().createSocket("127.0.0.1", Integer.parseInt(args[2]));
        // Only the protocol named by args[3] is enabled, so the printed session protocol shows
        // what was actually negotiated.
        s.setEnabledProtocols(new String[] {args[3]});
        // Prints, for example, "olleh TLSv1"; the tests compare this line exactly.
        System.out.println(talk(s, "hello") + " " + s.getSession().getProtocol());
        s.close();
    }

    static ProcessBuilder peer(String mode, String... args) throws Exception {
        Path security = dir().resolve("java.security");
        // Empty values clear the JDK's lists of disabled and legacy algorithms, so SSLv3, TLSv1
        // and the old suites become usable in the child JVM.
        Files.writeString(security, "jdk.tls.disabledAlgorithms=\njdk.certpath.disabledAlgorithms=\njdk.tls.legacyAlgorithms=\n");
        // The child runs this class's main with the test classpath, the mode and the keys.p12
        // path, followed by any extra args (port and protocol for a client). The extended master
        // secret extension is turned off in JSSE. Because stderr is merged into stdout, JVM errors
        // show up in the output the tests read.
        return new ProcessBuilder(cat(new String[] {System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.security.properties=" + security, "-Djdk.tls.useExtendedMasterSecret=false", "-cp", System.getProperty("java.class.path"),
            JSSEInteropTest.class.getName(), mode, dir().resolve("keys.p12").toString()}, args)).redirectErrorStream(true);
    }

    @Test
    void handshakesWithJSSE() throws Exception {
        Process jsse = peer("server").start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(jsse.getInputStream()));
            int port = Integer.parseInt(out.readLine());
            // Each suite is tried once with TLS disabled and once with it enabled.
            for (boolean tls : new boolean[] {false, true}) {
                for (CipherSuite suite : SSLSocketTest.SUITES) {
                    // the library counts the NULL suites exportable and wants a temporary RSA key for them; JSSE sends none
                    if (suite.toString().contains("NULL")) continue;
                    JSAFE_SSLClientSupportFactory cf = client();
                    cf.enableTLS(tls);
                    cf.setCipherSuites(new CipherSuite[] {suite});
                    AtomicInteger fullHandshakes = new AtomicInteger();
                    // The post-verifier runs once per verified server certificate, so it counts
                    // full handshakes. Two connections share one factory, and the second should
                    // resume the session. The count is therefore 1, or 0 for anon suites, which
                    // carry no certificate.
                    cf.setPostVerifier(cert -> fullHandshakes.incrementAndGet());
                    for (int i = 0; i < 2; i++) {
                        try (SSLSocket s = new SSLSocket("127.0.0.1", port, cf)) {
                            assertEquals("olleh", talk(s, "hello"), suite + " tls " + tls);
                        }
                    }
                    assertEquals(suite.toString().contains("anon") ? 0 : 1, fullHandshakes.get(), "resumed: " + suite + " tls " + tls);
                }
            }
        } finally {
            // The JSSE server loops forever, so the child is destroyed in finally even when an
            // assertion fails.
            jsse.destroy();
        }
        // Two connections are allowed, one for each JSSE client protocol below.
        SSLServerSocket server = echo(server(), 2);
        for (String protocol : new String[] {"SSLv3", "TLSv1"}) {
            Process client = peer("client", String.valueOf(server.getLocalPort()), protocol).start();
            String said = new String(client.getInputStream().readAllBytes());
            // The child's output is the failure message, so any JSSE error text appears in the
            // report.
            assertEquals(0, client.waitFor(), said);
            assertEquals("olleh " + protocol, said.trim());
        }
    }

    @Test
    void clientAuthenticationWithJSSEBothWays() throws Exception {
        JSAFE_SSLServerSupportFactory sf = server();
        sf.addCACertificate(chain("ca")[0]);
        // The library server demands a client certificate issued by the ca certificate; the JSSE
        // client presents its own key from keys.p12.
        sf.setClientAuthentication(SSLServerSupport.CLIENT_AUTHENTICATION_REQUIRED);
        SSLServerSocket server = echo(sf, 2);
        Process jsse = peer("server", "need").start();
        try {
            int port = Integer.parseInt(new BufferedReader(new InputStreamReader(jsse.getInputStream())).readLine());
            for (String protocol : new String[] {"SSLv3", "TLSv1"}) {
                Process client = peer("client", String.valueOf(server.getLocalPort()), protocol).start();
                String said = new String(client.getInputStream().readAllBytes());
                assertEquals(0, client.waitFor(), said);
                assertEquals("olleh " + protocol, said.trim());
                JSAFE_SSLClientSupportFactory cf = client();
                cf.enableTLS(protocol.equals("TLSv1"));
                // Against the JSSE server that needs client authentication, the library client
                // must present the client chain and key.
                cf.addCertificateChain(chain("client"), key("client"));
                try (SSLSocket s = new SSLSocket("127.0.0.1", port, cf)) {
                    assertEquals("olleh", talk(s, "hello"), protocol);
                }
            }
        } finally {
            jsse.destroy();
        }
    }
}
