package COM.rsa.ssl;

import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLClientSupport;
import COM.rsa.ssl.impl.SSLServerSupport;
import COM.rsa.ssl.impl.SSLSupport;
import COM.rsa.ssl.impl.SSLSupportFactory;
import COM.rsa.ssl.internal.SSL;
import COM.rsa.ssl.internal.SSLClientProtocol;
import COM.rsa.ssl.internal.SSLProtocol;
import COM.rsa.ssl.internal.SSLServerProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

//***********************************************************************
//**
//** SSLSocket.java
//** Client-side or server-side SSL socket
//***********************************************************************

/**
 * This is the class for a client-side or server-side SSL socket, depending
 * on the type of SSLSupport supplied, which can be made by wrapping
 * a regular Socket, or by connecting directly.
 * <P>
 */
public class SSLSocket extends Socket 
{

// constants for well-known ports

/** Port on which service is using https */
public final static int HTTPS_PORT = 443;
/** Port on which service is using ssmpt */
public final static int SSMPT_PORT = 465;
/** Port on which service is using snntp */
public final static int SNNTP_PORT = 563;

// =========
// Instance variable(s)
// =========

private Socket target;
SSLSupport   support;
SSLProtocol protocol;

/**
 * Create a socket to communicate with a given host and port number.
 * The host can be specified by host name or IP address.
 *
 * @param host host to communicate with
 * @param port port to communicate with
 * @param factory the factory of the SSLSupport to use for this socket.
 * @exception IOException thrown if unable to create socket
 */
public SSLSocket(String host, 
		 int    port,
                 SSLSupportFactory factory)
   throws IOException
{
  this(InetAddress.getByName(host), port, null, 0, factory);
}

/**
 * Create a socket to communicate with a given host and port number.
 * The host is specified using an InetAddress.
 *
 * @param host host to communicate with
 * @param port port to communicate with
 * @param factory the factory of the SSLSupport to use for this socket.
 * @exception IOException thrown if unable to create socket
 */
public SSLSocket(InetAddress host,
	 	 int	     port,
                 SSLSupportFactory     factory)
   throws IOException
{
  this(host, port, null, 0, factory);
}

/**
 * Create a socket to communicate with a given host and port number,
 * specifying the client IP port (and optionally interface) to also use.
 *
 * @param host host to communicate with
 * @param port port to communicate with
 * @param locAddr local address to bind this socket to, or null
 *	to indicate a default of <I>any</I>
 * @param locPort local port to bind this socket to, or 0 to indicate 
 *	using any available local port
 * @param factory the factory of the SSLSupport to use for this socket.
 * @exception IOException thrown if unable to create socket
 */
public SSLSocket(String host, 
		 int    port,
		 InetAddress locAddr, 
                 int    locPort,
                 SSLSupportFactory factory)
   throws IOException
{
  this(InetAddress.getByName(host), port, locAddr, locPort, factory);
}

/**
 * Create a SSL socket to communicate with a given host and port number,
 * specifying the client IP port (and optionally interface) to also use,
 * with a given SSLSupport to provide host-specific SSL values.
 *
 * @param host host to communicate with
 * @param port port to communicate with
 * @param locAddr local address to bind this socket to, or null
 *	to indicate a default of <I>any</I>
 * @param locPort local port to bind this socket to, or 0 to indicate 
 *	using any available local port
 * @param factory the factory of the SSLSupport to use for this socket.
 * @exception IOException thrown if unable to create socket
 */
public SSLSocket(InetAddress host,
	 	 int	     port,
		 InetAddress locAddr, 
                 int	     locPort,
                 SSLSupportFactory  factory)
   throws IOException
{
  super(host, port, locAddr, locPort);
  init(factory.newSSLSupport());      
}

public SSLSocket(Socket target, SSLSupportFactory factory) throws IOException
{
  this.target = target;
  init(factory.newSSLSupport());
}

SSLSocket()
{
}

void init(SSLSupport support) throws IOException
{
  this.support = support;
  support.init(this);
  if (support instanceof SSLClientSupport)
    protocol = new SSLClientProtocol(this,
 	    target == null ? super.getInputStream()  : target.getInputStream(),
 	    target == null ? super.getOutputStream() : target.getOutputStream(),
	    (SSLClientSupport)support);
  else 
    protocol = new SSLServerProtocol(this,
 	    target == null ? super.getInputStream()  : target.getInputStream(),
 	    target == null ? super.getOutputStream() : target.getOutputStream(),
	    (SSLServerSupport)support);
}

/**
 * Return the input stream for reading from the socket.
 *
 * @return A stream for reading data received from the peer on this socket
 */
public final InputStream getInputStream()
  throws IOException
{
  return protocol.getInputStream();
}
											  
/**
 * Return the output stream for writing data over this socket.
 *
 * @return A stream for writing data to the peer on this socket
 */
public final OutputStream getOutputStream()
  throws IOException
{
  return protocol.getOutputStream();
}

/**
 * Closes the SSL protocol of this socket.
 */
public final void close()
  throws IOException
{
  if (protocol != null)
    protocol.close();
  else
    super.close();
}

/**
 * Renegotiates the security parameters of this connection, for example
 * to change cipher suites or keys.
 */
public final void renegotiateSecurityParameters()
    throws IOException
{
  protocol.renegotiateSecurityParameters();
}

/**
 * Returns the peer's certificate chain.
 *
 * @return An array of certificates
 */
public final ASN1Cert[] getPeerCertificateChain()
  throws IOException
{
  return protocol.getPeerCertificateChain();
}

/**
 * Returns the cipher suite used on this socket.
 *
 * @return The SSL cipher suite used on this socket
 */
public final CipherSuite getCipherSuite()
  throws IOException
{
  return protocol.getCipherSuite();
}

/**
 * Returns the compression method used on this socket.
 *
 * @return The SSL compression method used on this socket
 */
public final CompressionMethod getCompressionMethod()
  throws IOException
{
  return protocol.getCompressionMethod();
}

/**
 * Returns the protocol version used on this socket.
 *
 * @return The SSL protocol version used on this socket
 */
public final ProtocolVersion getProtocolVersion()
  throws IOException
{
  return protocol.getProtocolVersion();
}

public String toString()
{
  String superString = target == null ? 
                        super.toString() : target.toString();
  return "SSL" + superString.substring(0, superString.length() - 1) +
	 ",support=" + support + ",protocol=" + protocol + "]";
}

public final void setSoTimeout(int timeout) throws SocketException 
{
  if (target == null)
    super.setSoTimeout(timeout);
  else
    target.setSoTimeout(timeout);
}

public final InetAddress	getInetAddress()
{
  if (target == null)
    return super.getInetAddress();
  return target.getInetAddress();
}

public final InetAddress	getLocalAddress()
{
  if (target == null)
    return super.getLocalAddress();
  return target.getLocalAddress();
}

public final int	getPort()
{
  if (target == null)
    return super.getPort();
  return target.getPort();
}

public final int		getLocalPort()
{
  if (target == null)
    return super.getLocalPort();
  return target.getLocalPort();
}

public final void setTcpNoDelay(boolean on) throws SocketException 
{
  if (target == null)
    super.setTcpNoDelay(on);
  else
    target.setTcpNoDelay(on);
}

public final boolean getTcpNoDelay() throws SocketException 
{
  if (target == null)
    return super.getTcpNoDelay();
  else
    return target.getTcpNoDelay();
}

public final void setSoLinger(boolean on, int linger) throws SocketException 
{
  if (target == null)
    super.setSoLinger(on, linger);
  else
    target.setSoLinger(on, linger);
}

public final int getSoLinger() throws SocketException 
{
  if (target == null)
    return super.getSoLinger();
  else
    return target.getSoLinger();
}

public final int getSoTimeout() throws SocketException 
{
  if (target == null)
    return super.getSoTimeout();
  else
    return target.getSoTimeout();
}

  /**
   *  Enable or disable debugging.
   *
   *  @param onOff   boolean if true, enable debugging. If false, disable
  */
  public static void setDebugging(boolean onOff)
  {
    // If we turn this on, debug output goes to System.out.
    // If we turn it off, debugging is disabled.
    if (onOff)
    {
      PrintStream pstr = System.out;
      
      if (pstr == null)
        SSL.debug = false;
      else
      {
        SSL.debug = true;
        SSL.setDebugOutputStream(pstr);
      }
    }
    else
    {
      if (null == null)
        SSL.debug = false;
      else
      { 
        SSL.debug = true;
        SSL.setDebugOutputStream(null);
      }
    }
  }

  /**
   *  Enable debugging at the given stream.
   *  A stream of null turns off debugging.
   *  
   *  @param outStream  OutputStream to write debug information on.
  */
  public static void setDebugging(OutputStream outStream)
  {
    if (outStream == null)
      SSL.debug = false;
    else
    {
      SSL.debug= true;
      SSL.setDebugOutputStream(outStream);
    }
  }
}
