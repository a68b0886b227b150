package COM.rsa.ssl.net;

import COM.rsa.cert.CertificateException;
import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLUtils;
import COM.rsa.ssl.impl.CertificateEventHandler;
import COM.rsa.ssl.impl.SSLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Vector;

/**
 *  A standard URL Connection over SSL.  Makes a GET call using the
 *  HTTP protocol.
 */
public class HTTPSURLConnection extends HttpURLConnection {

  /**
   *  Private instance to the originating URL.
   */
  private URL url;

  /**
   *  Private instance to the originating URLStreamHandler.
   */
  private HTTPSURLStreamHandler handler;

  /**
   *  Private instance of InputStream
   */
  private InputStream in;

  /**
   *  Private instance of OutputStream
   */
  private OutputStream out;

  /**
   *  A list of the HTTP response headers.  As each header is read
   *  they are stored in this list.
   */
  private Vector headerFields;

  /**
   *  The SSL socket opened by connect().
   */
  private SSLSocket socket;

  /**
   *  The constructor.
   *  Calls to connect() are handled in this constructor.
   */
  protected HTTPSURLConnection(URL url, HTTPSURLStreamHandler handler)
    throws IOException
  {
    // connect() runs here, so building the object opens the socket, sends the GET and reads the
    // headers. Any failure is thrown out of openConnection.
    super(url);
    this.url         = url;
    this.handler     = handler;
    this.headerFields = new Vector();

    connect();
  }

  /**
   * Each byte becomes one char, and CR is dropped wherever it appears. LF ends the line, and end
   * of stream returns what was collected, possibly "".
   */
  private String readLine() throws IOException {
    StringBuffer buffer = new StringBuffer();
    int ch;

    // Stop at end of line or end of stream
    while ((ch = in.read()) != -1 && ch != '\n') {
      if (ch != '\r') {
        buffer.append((char)ch);
      }
    }
    return buffer.toString();
  }

  /**
   * The request is sent first, then lines are stored until the first empty one. The body is left
   * unread for getInputStream.
   */
  private void readHeaders() throws IOException {
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));

    writer.println("GET " + (url.getFile().length() == 0 ? "/" : url.getFile()) + " HTTP/1.0\n\n");
    writer.flush();

    String line = null;
    while (!(line = readLine()).equals("")) {
      headerFields.addElement(line);
    }
  }

  public void connect()
    throws IOException
  {
    JSAFE_SSLClientSupportFactory factory =
      new JSAFE_SSLClientSupportFactory();

    factory.setCipherSuites(handler.cipherSuites);
    factory.setCompressionMethods(handler.compressionMethods);
    for (int i = 0; i < handler.certHandlers.size(); i++) {
      factory.addCertificateEventHandler((CertificateEventHandler)handler.certHandlers.elementAt(i));
    }

    // Every CA certificate from the handler's directory goes into the factory. Certificate and SSL
    // errors are rethrown as IOException with the same message.
    byte[][] caCerts = JSAFE_SSLUtils.loadCertificateDirectory(handler.certDirectory);
    try {
      for (int i = 0; i < caCerts.length; i++) {
        factory.addCACertificate(caCerts[i]);
      }
    } catch (CertificateException e) {
      throw new IOException(e.getMessage());
    } catch (SSLException e2) {
      throw new IOException(e2.getMessage());
    }
    // 8 bytes from SecureRandom seed the library PRNG before each socket is opened.
    byte[] seed = new byte[8];
    new SecureRandom().nextBytes(seed);
    JSAFE_SSLUtils.seedPRNG(seed);

    // URL.getPort gives -1 when the URL names no port; 443 is the standard HTTPS port.
    int port = url.getPort();
    if (port < 0)
      port = 443;

    SSLSocket ss = new SSLSocket(url.getHost(), port, factory);
    socket = ss;

    in  = ss.getInputStream();
    out = ss.getOutputStream();

    // Read all the Headers from the HTTPS header.
    try {
      readHeaders();
    } catch (IOException e) {
      ss.close();
      throw e;
    }
  }

  public void disconnect() {
    // Closes the SSL socket.
    try {
      if (socket != null)
        socket.close();
    } catch (IOException e) {
    }
  }

  public boolean usingProxy() {
    return false;
  }

  public InputStream getInputStream()
    throws IOException
  {
    return in;
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return out;
  }

  public String getContentType() {
    String type = super.getContentType();
    if (type == null)
      type = getHeaderField("content-type");
    return (type != null) ? type : "text/html";
  }

  /**
   * This matches a lowercase prefix of the whole line, so the name must be passed in lowercase.
   * The value starts two characters after the first colon, e.g. "Content-Type: text/html" gives
   * "text/html".
   */
  public String getHeaderField(String s) {
    for (int i = 0; i < headerFields.size(); i++) {
      String current = (String)headerFields.elementAt(i);
      if (current.toLowerCase().startsWith(s)) {
        return current.substring(current.indexOf(":") + 2, current.length());
      }
    }
    return null;
  }

  /**
   * Entry 0 is the status line, because every line before the blank one is stored. An out-of-range
   * index throws ArrayIndexOutOfBoundsException.
   */
  public String getHeaderField(int i) {
    return (String)headerFields.elementAt(i);
  }
}
