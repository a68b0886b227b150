package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

/**
 * A ServerFortezzaParams represents the server parameters for Fortezza
 * key exchange.
 *
 */
 
public class ServerFortezzaParams extends ServerParams
{

  // Constants
  public static final int R_S_BYTES = 128;

  // Instance fields
  private byte[] rS;

  // Constructors

  /**
   * Creates a server Fortezza params.
   *
   * @param  rS             R_S
   * @exception SSLArgumentException if rS is not 128 bytes
   */
  public ServerFortezzaParams (byte[] rS)
    throws SSLArgumentException
    {
      // R_S must be exactly 128 bytes, and null is rejected.
      if ((rS == null) || (rS.length != R_S_BYTES))
        throw new SSLArgumentException ("Invalid Fortezza RS length.");
      // The array is stored as given, not copied.
      this.rS = rS;
    }

  /**
   * Creates a server Fortezza params, using the given random number
   * generator to construct it.
   *
   * @param  rndGen         random number generator for R_S
   * @exception SSLArgumentException if rS is not 128 bytes
   */
  public ServerFortezzaParams (java.util.Random rndGen)
    throws SSLArgumentException
    { this (Util.getRandomBytes (rndGen, R_S_BYTES)); }

  // Accessors

  /**
   * Returns the R_S.
   *
   * @return   R_S
   */
  public final byte[] getRS()
    { return(this.rS); }

  // I/O methods

  /**
   * Writes this server Fortezza params to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    { out.writeOpaque (this.rS); }

  /**
   * Creates a server Fortezza params instance by reading data from
   * a stream.
   *
   * @param  in             stream from which to read
   * @return server Fortezza params instance
   */
  public static ServerFortezzaParams readFrom (SSLDataInputStream in)
    throws IOException
    {
      // This is a fixed 128-byte read with no length prefix, matching writeTo, which writes the
      // array as raw bytes.
      byte[] rS = in.readOpaque (R_S_BYTES);
      return(new ServerFortezzaParams (rS));
    }

  /**
   * Returns a human-readable string for this server Fortezza params.
   *
   * @return   human-readable string
   */
  public String toString()
    { return(new StringBuffer ("ServerFortezzaParams (0x").append (Util.toHexString (this.rS)).append (")").toString()); }

}
