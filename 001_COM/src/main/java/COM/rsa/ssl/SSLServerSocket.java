/*
 * Binds a listening port and turns each accepted TCP connection into an SSLSocket whose SSLSupport
 * comes from the factory stored at construction. The shorter constructors fall through to the
 * four-argument one, with a backlog of 50 and a null bind address.
 */
package COM.rsa.ssl;

import COM.rsa.ssl.impl.SSLSupportFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

//***********************************************************************
//**
//** SSLServerSocket.java
//** Server socket that accepts connections as SSL sockets.
//***********************************************************************

public class SSLServerSocket extends ServerSocket
{
  private SSLSupportFactory supportFactory;

  public SSLServerSocket(int port,
	 SSLSupportFactory supportFactory) throws IOException
  {
    this(port, 50, null, supportFactory);
  }

  public SSLServerSocket(int port, int backlog,
    SSLSupportFactory supportFactory) throws IOException
  {
    this(port, backlog, null, supportFactory);
  }

  public SSLServerSocket(int port, int backlog, InetAddress bindAddr,
    SSLSupportFactory supportFactory) throws IOException
  {
    super(port, backlog, bindAddr);
    this.supportFactory = supportFactory;
  }

  public Socket accept() throws IOException
  {
    // The package-private constructor leaves this socket unconnected so implAccept can attach the
    // accepted connection to it. init must follow implAccept because it builds the protocol over
    // that connection's streams.
    SSLSocket s = new SSLSocket();
    implAccept(s);    
    try
    {
      s.init(supportFactory.newSSLSupport());
    }
    catch (IOException e)
    {
      try
      {
        // An exception from close is dropped so that the original IOException is the one rethrown.
        s.close();
      }
      catch (IOException closeException)
      {
      }
      throw e;
    }
    return s;
  }

  public String toString()
  {
    String superString = super.toString();
    // Drops the last character of the ServerSocket string, its closing bracket, so the factory
    // goes inside the same brackets, giving "SSLServerSocket[...,supportFactory=...]".
    return "SSL" + superString.substring(0, superString.length() - 1) +
	   ",supportFactory=" + supportFactory + "]";
  }
}
