/*
 * Tests HTTPS URLs opened through the library's URL stream handler against a local library TLS
 * server, where trust comes only from certificates in a configured directory. It also checks that
 * a certificate chain and a password-protected key saved by JSAFE_SSLUtils load back unchanged and
 * can serve a handshake. httpServer and url build the server and a handler-bound URL, which the
 * tests then fetch.
 */
package COM.rsa.ssl;

import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.ssl.crypto.JSAFE_SSLServerSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLUtils;
import COM.rsa.ssl.net.HTTPSURLStreamHandlerFactory;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import static COM.rsa.ssl.SSLTestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

/** HTTPS URLs through HTTPSURLStreamHandlerFactory, and JSAFE_SSLUtils key and chain files. */
class HTTPSAndKeyFilesTest {

    /** The library's server socket answering each GET with 200 and a body naming the path. */
    static SSLServerSocket httpServer(int n) throws Exception {
        return serve(server(), n, s -> {
            // The request line looks like "GET /file.txt HTTP/1.0". The header lines are then read
            // and discarded up to the blank line or the end of input.
            String request = readLine(s.getInputStream());
            for (String h; (h = readLine(s.getInputStream())) != null && !h.isEmpty(); ) ;
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nbody of " + request.split(" ")[1]).getBytes("ISO-8859-1"));
            out.flush();
        });
    }

    static URL url(Path certDir, int port) throws Exception {
        HTTPSURLStreamHandlerFactory factory = new HTTPSURLStreamHandlerFactory();
        factory.setCertificateDirectory(certDir.toString());
        // Passing the handler to the URL constructor with a null context binds it to this URL
        // only, so no JVM-wide URL handler factory has to be installed.
        return new URL(null, "https://127.0.0.1:" + port + "/file.txt", factory.createURLStreamHandler("https"));
    }

    @Test
    void httpsFetchTrustsOnlyTheCertificateDirectory() throws Exception {
        // Three connections are allowed, one for each fetch below.
        SSLServerSocket server = httpServer(3);
        Path certs = Files.createDirectories(dir().resolve("certs"));
        // With only the CA certificate in the directory, the fetch through the handler must
        // succeed.
        Files.write(certs.resolve("ca.der"), chain("ca")[0]);
        assertEquals("body of /file.txt", new String(url(certs, server.getLocalPort()).openStream().readAllBytes(), "ISO-8859-1"));
        assertEquals(200, ((HttpURLConnection) url(certs, server.getLocalPort()).openConnection()).getResponseCode());

        Path other = Files.createDirectories(dir().resolve("other"));
        Files.write(other.resolve("client.der"), chain("client")[0]);
        // This directory holds only the client certificate and no CA certificate, so opening the
        // URL is expected to fail with IOException.
        assertThrows(IOException.class, () -> url(other, server.getLocalPort()).openStream());
    }

    @Test
    void urlWithoutPathFetchesTheRootAndItsContentType() throws Exception {
        SSLServerSocket server = httpServer(1);
        Path certs = Files.createDirectories(dir().resolve("certs"));
        Files.write(certs.resolve("ca.der"), chain("ca")[0]);
        URL file = url(certs, server.getLocalPort());
        // The spec names the same protocol as the context URL, so the new URL keeps that URL's
        // handler. It has no path, so the server sees "/".
        HttpURLConnection c = (HttpURLConnection) new URL(file, "https://127.0.0.1:" + server.getLocalPort()).openConnection();
        assertEquals("body of /", new String(c.getInputStream().readAllBytes(), "ISO-8859-1"));
        assertEquals("text/plain", c.getContentType());
    }

    @Test
    void savedChainAndKeyLoadBackAndServe() throws Exception {
        String chainFile = dir().resolve("server.chain").toString();
        String keyFile = dir().resolve("server.key").toString();
        JSAFE_SSLUtils.saveCertificateChain(chain("server"), chainFile);
        JSAFE_SSLUtils.saveKey(key("server"), keyFile, "key password", "Java");

        byte[][] chain = JSAFE_SSLUtils.loadCertificateChain(chainFile);
        // The loaded chain must match the saved one byte for byte.
        assertArrayEquals(chain("server"), chain);
        JSAFE_PrivateKey key = JSAFE_SSLUtils.loadKey(keyFile, "key password", "Java");
        JSAFE_SSLServerSupportFactory sf = new JSAFE_SSLServerSupportFactory();
        sf.addCertificateChain(chain, key);
        try (SSLSocket s = new SSLSocket("127.0.0.1", echo(sf, 1).getLocalPort(), client())) {
            // The expected reply is the sent line reversed.
            assertEquals("olleh", talk(s, "hello"));
        }
        // Loading the saved key with a different password must fail.
        assertThrows(Exception.class, () -> JSAFE_SSLUtils.loadKey(keyFile, "wrong password", "Java"));
    }
}
