package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

/**
 * A PreMasterSecret represents a premaster secret.
 *
 */
 
public class PreMasterSecret extends SSLStruct
{

  // Constants
  public static final int RANDOM_BYTES = 46;

  // Instance fields
  private ProtocolVersion clientVersion;
  private byte[]          random;

  // Constructors

  /**
   * Creates a premaster secret.
   *
   * @param  version        client protocol version
   * @param  random         random data
   * @exception SSLArgumentException if the random data does not contain
   *            46 bytes
   */
  public PreMasterSecret (ProtocolVersion version, byte[] random)
    throws SSLArgumentException
    {
      // The random part must be exactly 46 bytes, and null is rejected. With the 2-byte client
      // version this makes a 48-byte premaster secret.
      if ((random == null) || (random.length != RANDOM_BYTES))
        throw new SSLArgumentException ("Invalid random length.");
      this.clientVersion = version;
      // The array is stored as given, not copied, so later changes by the caller show through
      // getRandom.
      this.random        = random;
    }

  /**
   * Creates a premaster secret, using the given random number generator
   * to create the random data.
   *
   * @param  version        client protocol version
   * @param  rndGen         random number generator
   * @exception SSLArgumentException if the random data does not contain
   *            46 bytes
   */
  public PreMasterSecret (ProtocolVersion version, java.util.Random rndGen)
    throws SSLArgumentException
    { this (version, Util.getRandomBytes (rndGen, RANDOM_BYTES)); }

  // Accessors


  /**
   * Returns the client protocol version.
   *
   * @return   client protocol version
   */
  public final ProtocolVersion getClientVersion()
    { return(this.clientVersion); }

  /**
   * Returns the random data.
   *
   * @return   random data (46 bytes)
   */
  public final byte[] getRandom()
    { return(this.random); }

  // I/O methods

  /**
   * Writes this object to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      // The version comes first, then the 46 random bytes. readFrom reads them back in the same
      // order as a fixed 46 bytes.
      out.writeStruct (this.clientVersion);
      out.writeOpaque (this.random);
    }

  /**
   * Creates a premaster secret instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return premaster secret instance
   */
  public static PreMasterSecret readFrom (SSLDataInputStream in)
    throws IOException
    {
      ProtocolVersion version = ProtocolVersion.readFrom (in);
      // This is a fixed-length read. The constructor check still runs on the result and rejects
      // any array that is not 46 bytes long.
      byte[]          random  = in.readOpaque (RANDOM_BYTES);
      return(new PreMasterSecret (version, random));
    }

}
