package COM.rsa.ssl.impl;

import java.io.EOFException;

/**
 * An <code>EOFException</code> to be thrown when the end of
 * an input stream is reached before a message is read completely,
 * instead of between structure boundaries.
 *
 */
public class PrematureEOFException extends EOFException {
  /**
   * Means the stream ended inside a message, not between structures.
   */
  public PrematureEOFException() {
    super();
  }

  /**
   * The message describes where the stream ended.
   */
  public PrematureEOFException(String message) {
    super(message);
  }
}
