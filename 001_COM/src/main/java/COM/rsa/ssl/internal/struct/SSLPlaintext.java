package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * An SSLPlaintext represents a plain text message.
 *
 * @see	ContentType
 * @see	ProtocolVersion
 */
 
public class SSLPlaintext extends SSLStruct
{

  // Constants

  public static final int MAX_PLAINTEXT_BYTES = (1024 * 16);

  // Instance fields

  private ContentType     type;
  private ProtocolVersion version;
  private int             length;
  private byte[]          fragment;

  // Constructors

  /**
   * Creates a plain text message.
   *
   * @param  type           message type
   * @param  version        protocol version
   * @param  fragment       plain text fragment
   * @exception SSLArgumentException if message fragment is more than
   *            (1024 * 16) bytes
   */
  public SSLPlaintext (ContentType type, ProtocolVersion version, byte[] fragment)
    throws SSLArgumentException
    {
      this.type  = type;
      this.version = version;
      // The fragment must not be null. The stored length always comes from the array, so the two
      // never disagree.
      this.length = fragment.length;
      this.fragment = fragment;
      // The limit is 16 * 1024 = 16384 bytes, and a fragment of exactly 16384 bytes is accepted.
      if (this.length > MAX_PLAINTEXT_BYTES)
        throw new SSLArgumentException ("Plaintext fragment too long.");
    }

  // Accessors

  /**
   * Returns the message type.
   *
   * @return   message type
   */
  public final ContentType getType()
    { return(this.type); }

  /**
   * Returns the protocol version.
   *
   * @return   protocol version
   */
  public final ProtocolVersion getVersion()
    { return(this.version); }

  /**
   * Returns the plain text length.
   *
   * @return   plain text length
   */
  public final int getLength()
    { return(this.length); }

  /**
   * Returns the plain text fragment.
   *
   * @return   plain text fragment
   */
  public final byte[] getFragment()
    { return(this.fragment); }

  // I/O methods

  /**
   * Writes this plain text to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      out.writeStruct (this.type);
      out.writeStruct (this.version);
      // The 16-bit length precedes the fragment, the same record layout that the compressed and
      // ciphertext forms use.
      out.writeUint16 (this.length);
      out.writeOpaque (this.fragment);
    }

}
