package COM.rsa.ssl;

import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLServerSupportFactory;
import com.dordanor.TestSupport;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;

/** keytool-made keys for the SSL tests (one key store per JVM), and an echo server on 127.0.0.1. */
class SSLTestKeys {
    static final String PASSWORD = "secret";
    static Path dir;
    static KeyStore keys;

    /** A CA, and a server, a client and an expired key whose certificates the CA signs, made once by keytool. */
    static synchronized Path dir() throws Exception {
        if (dir == null) {
            Path d = Files.createTempDirectory("ssl");
            d.toFile().deleteOnExit();
            String[] ks = {"keytool", "-keystore", "keys.p12", "-storepass", PASSWORD, "-keyalg", "RSA", "-keysize", "1024"};
            TestSupport.run(d, cat(ks, "-genkeypair", "-alias", "ca", "-dname", "CN=Test CA, O=Example, C=US", "-ext", "bc:c"));
            TestSupport.run(d, cat(ks, "-genkeypair", "-alias", "server", "-dname", "CN=127.0.0.1, O=Example, C=US", "-signer", "ca"));
            TestSupport.run(d, cat(ks, "-genkeypair", "-alias", "client", "-dname", "CN=Client, O=Example, C=US", "-signer", "ca"));
            TestSupport.run(d, cat(ks, "-genkeypair", "-alias", "expired", "-dname", "CN=127.0.0.1, O=Example, C=US", "-signer", "ca",
                "-startdate", "-3d", "-validity", "1"));
            keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(d.resolve("keys.p12").toFile())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            dir = d;
        }
        return dir;
    }

    static String[] cat(String[] a, String... b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The DER chain of an alias, leaf first. */
    static byte[][] chain(String alias) throws Exception {
        dir();
        Certificate[] c = keys.getCertificateChain(alias);
        byte[][] der = new byte[c.length][];
        for (int i = 0; i < c.length; i++) der[i] = c[i].getEncoded();
        return der;
    }

    static JSAFE_PrivateKey key(String alias) throws Exception {
        dir();
        return JSAFE_PrivateKey.getInstance(keys.getKey(alias, PASSWORD.toCharArray()).getEncoded(), 0, "Java");
    }

    /** A server factory with the server's chain and key. */
    static JSAFE_SSLServerSupportFactory server() throws Exception {
        return server("server");
    }

    static JSAFE_SSLServerSupportFactory server(String alias) throws Exception {
        JSAFE_SSLServerSupportFactory f = new JSAFE_SSLServerSupportFactory();
        f.enableTLS(true);
        f.addCertificateChain(chain(alias), key(alias));
        return f;
    }

    /** A client factory that trusts the CA. */
    static JSAFE_SSLClientSupportFactory client() throws Exception {
        JSAFE_SSLClientSupportFactory f = new JSAFE_SSLClientSupportFactory();
        f.addCACertificate(chain("ca")[0]);
        return f;
    }

    /** Serves n connections on 127.0.0.1, one after another: each line read is answered reversed. */
    static SSLServerSocket echo(JSAFE_SSLServerSupportFactory f, int n) throws Exception {
        return serve(f, n, s -> {
            OutputStream out = s.getOutputStream();
            for (String line; (line = readLine(s.getInputStream())) != null; ) {
                out.write((new StringBuilder(line).reverse() + "\n").getBytes("ISO-8859-1"));
                out.flush();
            }
        });
    }

    interface Connection {
        void handle(Socket s) throws Exception;
    }

    /** A server on 127.0.0.1 that hands each of its first n connections to the handler. */
    static SSLServerSocket serve(JSAFE_SSLServerSupportFactory f, int n, Connection handler) throws Exception {
        SSLServerSocket server = new SSLServerSocket(0, 5, InetAddress.getByName("127.0.0.1"), f);
        Thread t = new Thread(() -> {
            for (int i = 0; i < n; i++) {
                try (Socket s = server.accept()) {
                    handler.handle(s);
                } catch (Exception e) {
                    // a refused handshake ends that connection only
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Sends a line on the socket and returns the answer. */
    static String talk(Socket s, String line) throws Exception {
        s.getOutputStream().write((line + "\n").getBytes("ISO-8859-1"));
        s.getOutputStream().flush();
        return readLine(s.getInputStream());
    }

    static String readLine(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.append((char) c);
        return (c < 0 && b.length() == 0) ? null : b.toString();
    }
}
