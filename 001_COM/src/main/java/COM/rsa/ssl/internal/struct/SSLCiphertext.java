package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * An SSLCiphertext represents a ciphered message.
 *
 * @see	ContentType
 * @see	ProtocolVersion
 */
 
public class SSLCiphertext extends SSLStruct
{

  // Constants

  public final int MAX_CIPHERTEXT_BYTES = (1024 * 34);

  // Instance fields

  private ContentType     type;		// not ciphertext
  private ProtocolVersion version;	// not ciphertext
  private int             length;
  private byte[]          fragment;

  // Constructors

  /**
   * Creates a message ciphertext.
   *
   * @param  type           message type
   * @param  version        protocol version
   * @param  fragment       ciphertext fragment
   * @exception SSLArgumentException if ciphertext fragment is more than
   *            (1024 * 34) bytes
   */
  public SSLCiphertext (ContentType type, ProtocolVersion version, byte[] fragment)
    throws SSLArgumentException
    {
      this.type  = type;
      this.version = version;
      // The fragment must not be null. The stored length always comes from the array itself, so it
      // always matches the fragment.
      this.length = fragment.length;
      this.fragment = fragment;
      // The limit is 34 * 1024 = 34816 bytes, and exactly 34816 is still accepted.
      if (this.length > MAX_CIPHERTEXT_BYTES)
        throw new SSLArgumentException ("Ciphertext fragment too long.");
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
   * Returns the ciphertext length.
   *
   * @return   ciphertext length
   */
  public final int getLength()
    { return(this.length); }

  /**
   * Returns the ciphertext fragment.
   *
   * @return   ciphertext fragment
   */
  public final byte[] getFragment()
    { return(this.fragment); }

  // I/O methods

   /**
   * Writes this ciphertext to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      out.writeStruct (this.type);
      out.writeStruct (this.version);
      // The length is written as a 16-bit field; the 34816 limit fits within its 65535 maximum.
      out.writeUint16 (this.length);
      out.writeOpaque (this.fragment);
    }

  /**
   * Creates a message ciphertext instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return message ciphertext instance
   */
  public static SSLCiphertext readFrom (SSLDataInputStream in)
    throws IOException
    {
      ContentType     type    = ContentType.readFrom (in);
      ProtocolVersion version;
      // A type byte with the high bit set marks a two-byte SSL 2.0 header. Its low 7 bits and the
      // next byte are a length that also counts the message type and two version bytes that follow.
      if ((type.getID() & 0x80) != 0)
      { // SSL 2.0 record header with high bit set
        int length = ((type.getID() & 0x7F) << 8) | in.readUint8();
        type = ContentType.HANDSHAKEv2;
        int type2 = in.readUint8();
        version = ProtocolVersion.readFrom (in);
        // Subtracting 3 leaves out the type and version bytes already read. For example, a length
        // byte of 46 leaves 43 body bytes.
        byte fragment[] = in.readOpaque (length - 3);
        // The type and version bytes are put back in front, so the fragment holds all 46 bytes of
        // the example message as received.
        byte fragment2[] = new byte[fragment.length + 3];
        fragment2[0] = (byte)type2;
        fragment2[1] = (byte)version.getMajor();
        fragment2[2] = (byte)version.getMinor();
        System.arraycopy (fragment, 0, fragment2, 3, fragment.length);
        return(new SSLCiphertext (type, version, fragment2));
      }
      else
      { // normal SSL 3.0 record header
        version = ProtocolVersion.readFrom (in);
        // This is the SSL 3.0 layout: type, version, a 16-bit length, then that many bytes.
        int    length   = in.readUint16();
        // The full fragment is read before the constructor applies the 34816-byte limit.
        byte[] fragment = in.readOpaque (length);
        return(new SSLCiphertext (type, version, fragment));
      }
    }

}
