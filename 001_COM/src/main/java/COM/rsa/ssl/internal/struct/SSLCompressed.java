package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * An SSLCompressed represents a compressed message.
 *
 * @see	ContentType
 * @see	ProtocolVersion
 */
 
public class SSLCompressed extends SSLStruct
{

  // Constants

  public final int MAX_COMPRESSED_BYTES = (1024 * 33);

  // Instance fields

  private ContentType     type;		// not compressed
  private ProtocolVersion version;	// not compressed
  private int             length;
  private byte[]          fragment;

  // Constructors

  /**
   * Creates a message
   *
   * @param  type           message type
   * @param  version        protocol version
   * @param  fragment       compressed fragment
   * @exception SSLArgumentException if compressed fragment is more than
   *            (1024 * 33) bytes
   * @exception AlertException if compressed fragment is more than
   *            (1024 * 33) bytes and the version is 3.1
   */
  public SSLCompressed (ContentType type, ProtocolVersion version, byte[] fragment)
    throws SSLArgumentException, AlertException
    {
      this.type  = type;
      this.version = version;
      // The fragment must not be null. The stored length always comes from the array itself.
      this.length = fragment.length;
      this.fragment = fragment;
      // The limit is 33 * 1024 = 33792 bytes, which is 1024 more than the plaintext limit.
      if (this.length > MAX_COMPRESSED_BYTES) {
        // Only version 3.1 turns an oversize fragment into a fatal record_overflow alert. Every
        // other version gets an argument exception instead.
        if (version.getMajor() == ProtocolVersion.TLS_MAJOR && version.getMinor() == ProtocolVersion.TLS_MINOR)
          throw new AlertException ("Compressed fragment too long.",
                                    AlertLevel.FATAL,
                                    AlertDescription.RECORD_OVERFLOW);
        else
          throw new SSLArgumentException ("Compressed fragment too long.");
      }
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
   * Returns the compressed length.
   *
   * @return   compressed length
   */
  public final int getLength()
    { return(this.length); }

  /**
   * Returns the compressed fragment.
   *
   * @return   compressed fragment
   */
  public final byte[] getFragment()
    { return(this.fragment); }

  // I/O methods

   /**
   * Writes this compressed object to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      out.writeStruct (this.type);
      out.writeStruct (this.version);
      // Type and version are written uncompressed, then a 16-bit length ahead of the fragment.
      out.writeUint16 (this.length);
      out.writeOpaque (this.fragment);
    }

}
