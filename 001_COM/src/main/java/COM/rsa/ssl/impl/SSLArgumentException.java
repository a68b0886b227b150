package COM.rsa.ssl.impl;

/**
 * Thrown when an argument passed to the SSL package is invalid.
 *
 */
public class SSLArgumentException extends SSLException {
  /**
   * Reports a bad argument passed into the SSL package, not a protocol error from the peer.
   */
  public SSLArgumentException() {
    super();
  }

  public SSLArgumentException(String message) {
    super(message);
  }
}
