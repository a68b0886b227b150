package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A ServerDHParams represents the server parameters for Diffie-Hellman
 * key exchange.
 *
 */

public class ServerDHParams extends ServerParams {

  // Constants
  public static final int MAX_DH_P_BYTES  = 0xFFFF;
  public static final int MAX_DH_G_BYTES  = 0xFFFF;
  public static final int MAX_DH_YS_BYTES = 0xFFFF;

  // Instance fields
  private byte[] dhP;
  private byte[] dhG;
  private byte[] dhYs;

  // Constructors

  /**
   * Creates a server Diffie-Hellman params.
   *
   * @param  dhP            DH P
   * @param  dhG            DH G
   * @param  dhYs           DH Ys
   * @exception SSLArgumentException if dhP is more than 0xFFFF bytes,
   *            dhG is more than 0xFFFF bytes, or
   *            dhYs is more than 0xFFFF bytes
   */
  public ServerDHParams(byte[] dhP, byte[] dhG, byte[] dhYs)
      throws SSLArgumentException {
    // Each value may be 0 to 0xFFFF (65535) bytes, and null is rejected. An empty array passes
    // these checks.
    if ((dhP == null) || (dhP.length > MAX_DH_P_BYTES))
      throw new SSLArgumentException("Invalid DH P length.");
    if ((dhG == null) || (dhG.length > MAX_DH_G_BYTES))
      throw new SSLArgumentException("Invalid DH G length.");
    if ((dhYs == null) || (dhYs.length> MAX_DH_YS_BYTES))
      throw new SSLArgumentException("Invalid DH Ys length.");
    // The arrays are stored as given, not copied, so caller changes show through the getters.
    this.dhP          = dhP;
    this.dhG          = dhG;
    this.dhYs         = dhYs;
  }

  // Accessors

  /**
   * Returns the DH P.
   *
   * @return   DH P
   */
  public final byte[] getDHP() {
    return (this.dhP);
  }

  /**
   * Returns the DH G.
   *
   * @return   DH G
   */
  public final byte[] getDHG() {
    return (this.dhG);
  }

  /**
   * Returns the DH Ys.
   *
   * @return   DH Ys
   */
  public final byte[] getDHYs() {
    return (this.dhYs);
  }

  // I/O methods

  /**
   * Writes this server Diffie-Hellman params to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo(SSLDataOutputStream out) throws IOException {
    // The values are written as variable-length fields bounded by 0xFFFF, in P, G, Ys order.
    // readFrom reads them back in that same order.
    out.writeVariable(this.dhP, MAX_DH_P_BYTES);
    out.writeVariable(this.dhG, MAX_DH_G_BYTES);
    out.writeVariable(this.dhYs, MAX_DH_YS_BYTES);
  }

  /**
   * Creates a server Diffie-Hellman params instance by reading data from
   * a stream.
   *
   * @param  in             stream from which to read
   * @return server Diffie-Hellman params instance
   */
  public static ServerDHParams readFrom(SSLDataInputStream in)
      throws IOException {
    byte[] dhP   = in.readVariable(MAX_DH_P_BYTES);
    byte[] dhG   = in.readVariable(MAX_DH_G_BYTES);
    byte[] dhYs  = in.readVariable(MAX_DH_YS_BYTES);
    // The constructor re-applies the null and length checks to what was read.
    return (new ServerDHParams(dhP, dhG, dhYs));
  }

  /**
   * Returns a human-readable string for this server Diffie-Hellman params.
   *
   * @return   human-readable string
   */
  public String toString() {
    // Only sizes are printed, in bits, not the values themselves. For example, a 128-byte P prints
    // as O(2^1024).
    return(new StringBuffer ("ServerDHParams [P=O(2^").append(8 * dhP.length).append("), G=O(2^").append(8 * dhG.length).append("), Ys=O(2^").append(8 * dhYs.length).append(")]").toString());
  }
}
