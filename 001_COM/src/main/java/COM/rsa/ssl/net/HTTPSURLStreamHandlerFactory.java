/*
 * Builds HTTPS stream handlers from settings held here: certificate directory, compression
 * methods, cipher suites and certificate event handlers. Each handler is given these same objects
 * rather than copies. Handlers added to the factory's handler list after a stream handler is
 * created are therefore seen by that handler too.
 */
package COM.rsa.ssl.net;

import COM.rsa.ssl.crypto.JSAFE_CipherSuite;
import COM.rsa.ssl.impl.CertificateEventHandler;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Vector;

/**
 *  A standard URLStreamHandlerFactory for JSAFE SSL over https
 */

public class HTTPSURLStreamHandlerFactory implements URLStreamHandlerFactory {

  private String               certDirectory      = "certs";         //default
  private Vector               certHandlers;
  private CompressionMethod[]  compressionMethods = CompressionMethod.COMPRESSION_METHODS_NULL;
  private CipherSuite[]        cipherSuites       = JSAFE_CipherSuite.CIPHER_SUITES_RSA_WITH_ALL;

  public void setCertificateDirectory(String certDirectory) {
    this.certDirectory = certDirectory;
  }

  public void setCompressionMethods(CompressionMethod[] compressionMethods) {
    this.compressionMethods = compressionMethods;
  }

  public void setCipherSuites(CipherSuite[] cipherSuites) {
    this.cipherSuites = cipherSuites;
  }

  public void addCertificateEventHandler(CertificateEventHandler certHandler) {
    certHandlers.addElement(certHandler);
  }

  public HTTPSURLStreamHandlerFactory() {
    certHandlers = new Vector();
  }

  /* (non-Javadoc)
   * @see java.net.URLStreamHandlerFactory#createURLStreamHandler(java.lang.String)
   */
  public URLStreamHandler createURLStreamHandler(String protocol) {
    // Matching ignores case and works by prefix, so "HTTPS" and any protocol beginning with
    // "https" get a new handler. Any other protocol gets null, which leaves the choice of handler
    // to the URL machinery.
    if (protocol.toLowerCase().startsWith("https")) {
      HTTPSURLStreamHandler urlhandler = new HTTPSURLStreamHandler();
      urlhandler.setCertificateDirectory(certDirectory);
      urlhandler.setCompressionMethods(compressionMethods);
      urlhandler.setCipherSuites(cipherSuites);
      urlhandler.setCertificateEventHandlers(certHandlers);
      return urlhandler;
    }
    return null;
  }
}
