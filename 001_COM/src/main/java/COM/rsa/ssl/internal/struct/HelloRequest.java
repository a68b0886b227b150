package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A HelloRequest represents a hello request message.
 *
 * @see	HandshakeMsg
 */
 
public class HelloRequest extends HandshakeMsg
{

  /**
   * A hello request has no body, so nothing is written. readFrom likewise consumes no bytes from
   * the stream.
   */
  public final void writeTo (SSLDataOutputStream out) throws IOException {}

  public static HelloRequest readFrom (SSLDataInputStream in) throws IOException
    { return(new HelloRequest()); }

  public String toString()
    { return("HelloRequest"); }

  /**
   * Returns the handshake type associated with this message.
   *
   * @return   HELLO_REQUEST 
   */
  public final HandshakeType getHandshakeType()
    { return(HandshakeType.HELLO_REQUEST); }

}
