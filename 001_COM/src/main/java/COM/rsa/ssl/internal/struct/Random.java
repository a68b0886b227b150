package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;
import java.util.Date;

/**
 * A Random represents a sequence of random data.
 *
 */
 
public class Random extends SSLStruct
{

  // Constants
  public static final int RANDOM_BYTES = 28;

  // Instance fields

  private int    gmtUnixTime;	// seconds since the epoch, 32 bits
  private byte[] randomBytes;

  // Constructors

  /**
   * Creates random data.
   *
   * @param  gmtUnixTime    number of seconds since January 1, 1970, 00:00:00 GMT
   * @param  randomBytes    random data
   * @exception SSLArgumentException if random data is not 28 bytes
   */
  public Random (int gmtUnixTime, byte[] randomBytes)
    throws SSLArgumentException
    {
      this.gmtUnixTime = gmtUnixTime;
      this.randomBytes = randomBytes;
      // Exactly 28 random bytes are required, and null is rejected. With the 4-byte time this
      // makes the 32-byte value built by getBytes.
      if ((randomBytes == null) || (randomBytes.length != RANDOM_BYTES))
        throw new SSLArgumentException ("Invalid random bytes length.");
    }

  /**
   * Creates random data, using the current time and the given random number
   * generator to construct it.
   *
   * @param  rndGen         random number generator
   * @exception SSLArgumentException if random data is not 28 bytes
   */
  public Random (java.util.Random rndGen)
    throws SSLArgumentException
    { this ((int) (System.currentTimeMillis() / 1000), Util.getRandomBytes (rndGen, RANDOM_BYTES)); }

  // Accessors

  /**
   * Returns the GMT Unix time.
   *
   * @return   number of seconds since January 1, 1970, 00:00:00 GMT
   */
  public final int getGMTUnixTime()
    { return(this.gmtUnixTime); }

  /**
   * Returns the random bytes.
   *
   * @return   random data (28 bytes)
   */
  public final byte[] getRandomBytes()
    { return(this.randomBytes); }

  /**
   * Returns the 32-byte Random (time+randomBytes).
   *
   * @return   the 32-byte random
   */
  public final byte[] getBytes()
    {
      // The layout is the 4-byte big-endian time followed by the 28 random bytes. For example, a
      // time of 0x5A0B1C2D gives leading bytes 5A 0B 1C 2D.
      byte[] result = new byte[4 + RANDOM_BYTES];
      // No mask is needed here: the cast to byte keeps only the low 8 bits, which drops the sign
      // bits the shift brings in.
      result[0] = (byte) (this.gmtUnixTime >> 24);
      result[1] = (byte) ((this.gmtUnixTime >> 16) & 0xFF);
      result[2] = (byte) ((this.gmtUnixTime >> 8) & 0xFF);
      result[3] = (byte) (this.gmtUnixTime & 0xFF);
      System.arraycopy (this.randomBytes, 0, result, 4, RANDOM_BYTES);
      return(result);
    }

  // I/O methods

  /**
   * Writes this object to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      // The time goes out as an unsigned 32-bit field, ahead of the 28 random bytes, in the same
      // order readFrom expects.
      out.writeUint32 (this.gmtUnixTime);
      out.writeOpaque (this.randomBytes);
    }

  /**
   * Creates a random instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return random instance
   */
  public static Random readFrom (SSLDataInputStream in)
    throws IOException
    {
      int    time        = in.readUint32();
      byte[] randomBytes = in.readOpaque (RANDOM_BYTES);
      return(new Random (time, randomBytes));
    }

  /**
   * Returns a human-readable string for this object.
   *
   * @return   human-readable string
   */
  public String toString()
    {
      String timeString;
      // The multiply is done in long so the seconds-to-milliseconds step cannot overflow an int. A
      // negative time gives a date before 1970.
      try
        { timeString = new Date (1000L * this.gmtUnixTime).toString(); }
      catch (IllegalArgumentException x)
        { timeString = new StringBuffer (String.valueOf (this.gmtUnixTime)).append ("ms").toString(); }
      return(new StringBuffer ("[gmtUnixTime=").append (timeString).append (", randomBytes=0x").append (Util.toHexString (this.randomBytes)).append ("]").toString());
    }
}
