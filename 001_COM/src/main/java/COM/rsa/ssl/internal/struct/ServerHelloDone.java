package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A ServerHelloDone represents a server hello done message.
 *
 * @see	HandshakeMsg
 */
 
public class ServerHelloDone extends HandshakeMsg
{

  // I/O methods

  /**
   * Writes this server hello done to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    { }

  /**
   * Creates a server hello done instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return server hello done instance
   */
  public static ServerHelloDone readFrom (SSLDataInputStream in)
    throws IOException
    { return(new ServerHelloDone()); }

  /**
   * Returns a human-readable string for this server hello done.
   *
   * @return   human-readable string
   */
  public String toString()
    { return("ServerHelloDone"); }

  /**
   * Returns the handshake type associated with this message.
   *
   * @return   SERVER_HELLO_DONE
   */
  public final HandshakeType getHandshakeType()
    { return(HandshakeType.SERVER_HELLO_DONE); }

}
