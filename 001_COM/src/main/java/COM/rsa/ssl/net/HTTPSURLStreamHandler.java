package COM.rsa.ssl.net;

import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

/**
 *  A standard URLStreamHandler for SSLSocket connections
 *  for use soley with the ssl protocol.
 */
public class HTTPSURLStreamHandler extends URLStreamHandler {

  /**
   *  The directory that contains the CA Certificates.
   *  Default value is /certs.
   */
  protected String certDirectory = "/certs";

  /**
   *  The CipherSuites to be used by the client
   */
  protected CipherSuite[] cipherSuites;

  /**
   *  The CompressionMethods to be used by the client
   */
  protected CompressionMethod[] compressionMethods;

  /**
   *  A Vector of CertificateEventHandlers to be passed to the client
   */
  protected Vector certHandlers;

  /**
   *  Sets the directory that contains the CA certificates
   *  used to validate the server certificate.  This value is
   *  set optionally.  The default value is /certs.
   */
  protected void setCertificateDirectory(String certDirectory) {
    // HTTPSURLConnection.connect reads this on every new connection, so a change affects only
    // later connections.
    this.certDirectory = certDirectory;
  }

  /**
   *  Sets the compression methods used by the client.
   */
  public void setCompressionMethods(CompressionMethod[] compressionMethods) {
    this.compressionMethods = compressionMethods;
  }

  /**
   *  Sets the cipher suites used by the client
   */
  public void setCipherSuites(CipherSuite[] cipherSuites) {
    this.cipherSuites = cipherSuites;
  }

  /**
   *  Sets the certificate event handlers passed to the client.
   */
  protected void setCertificateEventHandlers(Vector certHandlers) {
    // The Vector is kept by reference. Handlers added to it later are seen by connections opened
    // afterwards.
    this.certHandlers = certHandlers;
  }

  /**
   *  Return an URL connection to the remote object.
   */
  public URLConnection openConnection(URL url) throws IOException {
    // Each call opens a new SSL socket and sends the GET before returning.
    return new HTTPSURLConnection(url, this);
  }
}
