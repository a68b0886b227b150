package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * The version of the SSL protocol being used.  The client and server agree on
 * a version to use when they establish a session.
 *
 */
public class ProtocolVersion extends SSLStruct {

  /** The major version number of the SSL 3.0 protocol version. */
  public static final int SSLV3_MAJOR = 3;

  /** The minor version number of the SSL 3.0 protocol version. */
  public static final int SSLV3_MINOR = 0;

  /** The major version number of the TLS protocol version. */
  public static final int TLS_MAJOR = 3;

  /** The minor version number of the TLS protocol version. */
  public static final int TLS_MINOR = 1;

  /** Used to identify the SSL 3.0 protocol version. */
  public static final ProtocolVersion SSLV3 =
    new ProtocolVersion(SSLV3_MAJOR, SSLV3_MINOR);

  /** Used to identify the TLS protocol version. */
  public static final ProtocolVersion TLS =
    new ProtocolVersion(TLS_MAJOR, TLS_MINOR);

  /**
   * On the wire each number is one unsigned byte. SSL 3.0 is 3.0 and TLS 1.0 is 3.1.
   */
  private int major, minor;

  /**
   * Construct the specified protocol version given the numeric major and
   * minor version.
   *
   * @param major The major version number of the protocol.
   * @param minor The minor version number of the protocol.
   */
  public ProtocolVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }

  /**
   * Get the major version.
   */
  public final int getMajor() {
    return major;
  }

  /**
   * Get the minor version.
   */
  public final int getMinor() {
    return minor;
  }

  /**
   * Equal only when both major and minor match.
   */
  public final boolean equals(Object o) {
    if ((o != null) && (o instanceof ProtocolVersion)
        && (((ProtocolVersion) o).major == major)
        && (((ProtocolVersion) o).minor == minor))
      return true;
    else
      return false;
  }

  /**
   * True when o is a newer version than this one; major is compared first, then minor.
   * SSLV3.less(TLS) is true (3.0 against 3.1), TLS.less(SSLV3) is false, and a null or
   * non-ProtocolVersion argument gives false.
   */
  public final boolean less(Object o) {
    if ((o != null) && (o instanceof ProtocolVersion)
        && ((((ProtocolVersion) o).major > major) ||
            ((((ProtocolVersion) o).major == major) &&
             (((ProtocolVersion) o).minor > minor))))
      return true;
    else
      return false;
  }

  /**
   * Two bytes, major then minor, the same order readFrom reads them.
   */
  public final void writeTo(SSLDataOutputStream out) throws IOException {
    out.writeUint8(major);
    out.writeUint8(minor);
  }

  /**
   * Any two bytes are accepted. Whether the version is supported is not checked here.
   */
  public static ProtocolVersion readFrom(SSLDataInputStream in) throws IOException {
    int major = in.readUint8();
    int minor = in.readUint8();

    return new ProtocolVersion(major, minor);
  }

  public String toString() {
    // Formats as "major.minor", for example "3.1" for TLS.
    return new StringBuffer(String.valueOf(major)).append(".").append(
      minor).toString();
  }
}
