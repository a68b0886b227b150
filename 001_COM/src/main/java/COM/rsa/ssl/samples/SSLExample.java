/*
 * Runs an SSL server and client against each other on the loopback address. The key store entry's
 * chain and private key configure the server, which answers one connection, or two when a
 * certificate directory is given, on a daemon thread. The client trusts the chain's last
 * certificate, sends a line, prints the reply and the negotiated protocol and cipher suite. With
 * the directory, a second connection fetches an HTTPS URL through the library's stream handler,
 * which the server recognises by its GET line.
 */
package COM.rsa.ssl.samples;

import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.ssl.SSLServerSocket;
import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLServerSupportFactory;
import COM.rsa.ssl.net.HTTPSURLStreamHandlerFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Starts the SSL library on this machine: an SSLServerSocket on 127.0.0.1 with the certificate
 * chain and private key of an entry of a PKCS#12 key store made by keytool, and an SSLSocket that trusts the
 * last certificate of that chain. A line goes each way. Given a certificate directory (DER files
 * of trusted CAs), the client then fetches https://127.0.0.1:port/ through
 * HTTPSURLStreamHandlerFactory from the same server, which answers HTTP.
 *
 * Usage: SSLExample keystore.p12 password alias [certdir]
 */
public class SSLExample
{
  public static void main(String[] args) throws Exception
  {
    if (args.length < 3) {
      System.err.println("Usage: SSLExample keystore.p12 password alias [certdir]");
      System.exit(1);
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    FileInputStream ksIn = new FileInputStream(args[0]);
    try {
      ks.load(ksIn, args[1].toCharArray());
    } finally {
      ksIn.close();
    }
    String alias = args[2];
    // KeyStore orders the chain from the entry's own certificate up to the top one; an alias with
    // no chain gives null here.
    Certificate[] chain = ks.getCertificateChain(alias);
    byte[][] der = new byte[chain.length][];
    for (int i = 0; i < chain.length; i++) der[i] = chain[i].getEncoded();
    // The key is read with the store password, and its encoding, PKCS#8 for a private key, is
    // parsed by JSAFE from offset 0.
    byte[] pkcs8 = ks.getKey(alias, args[1].toCharArray()).getEncoded();

    JSAFE_SSLServerSupportFactory serverFactory = new JSAFE_SSLServerSupportFactory();
    serverFactory.enableTLS(true);
    serverFactory.addCertificateChain(der, JSAFE_PrivateKey.getInstance(pkcs8, 0, "Java"));
    // One accept for the plain exchange, plus one for the HTTPS fetch; the server loop ends after
    // that many.
    final int connections = (args.length > 3) ? 2 : 1;
    // Port 0 lets the system choose a free port, which the client later reads with getLocalPort;
    // backlog 5, bound to loopback only.
    final SSLServerSocket server = new SSLServerSocket(0, 5, InetAddress.getByName("127.0.0.1"), serverFactory);
    Thread serve = new Thread() {
      public void run() {
        try {
          for (int n = 0; n < connections; n++) {
            Socket s = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            OutputStream out = s.getOutputStream();
            String line = in.readLine();
            System.out.println("server got: " + line);
            // An HTTP request is read up to its blank line before replying, so the headers are
            // consumed; any other first line gets the plain greeting.
            if (line != null && line.startsWith("GET ")) {
              while ((line = in.readLine()) != null && line.length() > 0) ;
              out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nhello over https\r\n".getBytes("ISO-8859-1"));
            } else {
              out.write("hello from the server\r\n".getBytes("ISO-8859-1"));
            }
            out.flush();
            s.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    // As a daemon, a thread still blocked in accept does not keep the JVM running; the join at the
    // end waits at most ten seconds.
    serve.setDaemon(true);
    serve.start();

    JSAFE_SSLClientSupportFactory clientFactory = new JSAFE_SSLClientSupportFactory();
    clientFactory.enableTLS(true);
    // Only the chain's last certificate is trusted; with a single self-signed certificate this is
    // the server's own.
    clientFactory.addCACertificate(der[der.length - 1]);
    SSLSocket socket = new SSLSocket("127.0.0.1", server.getLocalPort(), clientFactory);
    PrintWriter out = new PrintWriter(socket.getOutputStream());
    out.print("hello from the client\r\n");
    // Needed before reading, since the PrintWriter does not flush itself and the server waits for
    // this line before answering.
    out.flush();
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
    System.out.println("client got: " + in.readLine());
    System.out.println("protocol " + socket.getProtocolVersion() + ", cipher suite " + socket.getCipherSuite());
    socket.close();

    if (args.length > 3) {
      HTTPSURLStreamHandlerFactory https = new HTTPSURLStreamHandlerFactory();
      https.setCertificateDirectory(args[3]);
      // Java allows this factory to be set once per JVM; after it, https URLs go through the
      // library and trust the given directory, not the key store chain.
      URL.setURLStreamHandlerFactory(https);
      InputStream body = new URL("https://127.0.0.1:" + server.getLocalPort() + "/").openStream();
      System.out.println("https body: " + new BufferedReader(new InputStreamReader(body, "ISO-8859-1")).readLine());
    }
    serve.join(10000);
  }
}
