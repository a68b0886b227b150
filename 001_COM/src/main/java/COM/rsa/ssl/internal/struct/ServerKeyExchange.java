package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A ServerKeyExchange represents server key exchange parameters.
 *
 * @see	ServerParams
 * @see	Signature
 */
 
public class ServerKeyExchange extends HandshakeMsg
{

  // Instance fields

  private ServerParams params;
  private Signature    signedParams;  // may be null

  // Constructors

  /**
   * Creates a server key exchange without a signature.
   *
   * @param  params         the server key exchange parameters
   */
  public ServerKeyExchange (ServerParams params)
    {
      // There is no signature, so writeTo emits only the params and toString shows
      // signedParams=null.
      this.params  = params;
      this.signedParams = null;
    }

  /**
   * Creates a server key exchange.
   *
   * @param  params         the server key exchange parameters
   * @param  signedParams   signature for key exchange; may be null
   */
  public ServerKeyExchange (ServerParams params, Signature signedParams)
    {
      this.params       = params;
      this.signedParams = signedParams;
    }

  // Accessors

  /**
   * Returns the server key exchange parameters.
   *
   * @return   server key exchange parameters
   */
  public final ServerParams getParams()
    { return(this.params); }

  /**
   * Return the signature for the key exchange.
   *
   * @return   signature for key exchange, or null if none
   */
  public final Signature getSignedParams()
    { return(this.signedParams); }

  // I/O methods

  /**
   * Writes this server key exchange to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      // The params come first, and a signature, when present, follows directly with no marker. The
      // bytes alone therefore do not show whether a signature is there.
      out.writeStruct (this.params);
      if (this.signedParams != null)  // signature is only written when present
        out.writeStruct (this.signedParams);
    }

  /**
   * Returns a human-readable string for this server key exchange.
   *
   * @return   human-readable string
   */
  public String toString()
    { return(new StringBuffer ("ServerKeyExchange [params=").append (this.params).append (", signedParams=").append (this.signedParams).append ("]").toString()); }

  /**
   * Returns the handshake type associated with this message.
   *
   * @return   SERVER_KEY_EXCHANGE
   */
  public final HandshakeType getHandshakeType()
    { return(HandshakeType.SERVER_KEY_EXCHANGE); }

}
