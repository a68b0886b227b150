package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 *  This class holds RSA key in server key exchange message.
 *  The RSA key transmitted to the client.
 */

public class ServerRSAParams extends ServerParams
{
  /**
   *  The maximum size of the RSA modulus.  Set to the max
   *  length of a short.
   */
  public static final int MAX_RSA_MODULUS_BYTES = 65535;

  /**
   *  The maximum size of the RSA exponent.  Set to the max
   *  length of a short.
   */
  public static final int MAX_RSA_EXPONENT_BYTES = 65535;

  /**
   *  The RSA key must be passed to the client.
   */
  private byte[] rsaModulus;
  private byte[] rsaExponent;

  /**
   * Both arrays are stored as given, not copied. Null, or longer than 65535 bytes, is rejected; an
   * empty array is accepted.
   */
  public ServerRSAParams(byte[] modulus, byte[] exponent)
    throws SSLArgumentException
  {
    if ((modulus == null) || (modulus.length > MAX_RSA_MODULUS_BYTES)) {
      throw new SSLArgumentException("Invalid RSA modulus length.");
    }

    if ((exponent == null) || (exponent.length > MAX_RSA_EXPONENT_BYTES)) {
      throw new SSLArgumentException("Invalid RSA exponent length.");
    }

    this.rsaModulus  = modulus;
    this.rsaExponent = exponent;
  }

  public final byte[] getRSAModulus() {
    return this.rsaModulus;
  }

  public final byte[] getRSAExponent() {
    return this.rsaExponent;
  }

  /**
   * The modulus is written before the exponent, and readFrom reads them in the same order, so the
   * two methods must change together.
   */
  public final void writeTo(SSLDataOutputStream outputStream)
    throws IOException
  {
    outputStream.writeVariable(this.rsaModulus,  MAX_RSA_MODULUS_BYTES);
    outputStream.writeVariable(this.rsaExponent, MAX_RSA_EXPONENT_BYTES);
  }

  /**
   * readVariable bounds each length, and the constructor applies the same limits again before the
   * object is built.
   */
  public static ServerRSAParams readFrom(SSLDataInputStream inputStream)
    throws IOException
  {
    byte[] rsaModulus  = inputStream.readVariable(MAX_RSA_MODULUS_BYTES);
    byte[] rsaExponent = inputStream.readVariable(MAX_RSA_EXPONENT_BYTES);

    ServerRSAParams params =
      new ServerRSAParams(rsaModulus, rsaExponent);

    return params;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("ServerRSAParams [");
    // Only the key sizes in bits are shown. For example, a 128-byte modulus prints as O(2^1024),
    // and no key bytes appear.
    buf.append("modulus=O(2^").append(8 * this.rsaModulus.length).append(")");
    buf.append(", ");
    buf.append("exponent=O(2^").append(8 * this.rsaExponent.length).append(")");
    buf.append("]");
    return buf.toString();
  }
}
