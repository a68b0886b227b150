package COM.rsa.ssl.impl;

import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.ssl.SSLSocket;

import java.io.IOException;
import java.util.Random;

/**
 *
 * This abstract class defines the interface between the SSL package and
 * the application abstraction.
 *
 * <P> Certain methods in this class return some of the important parameters
 * that govern a client's actions in an SSL handshake.  An implementation of
 * these methods must throw a subclass of <CODE>SSLException</CODE> to
 * indicate a suitable value cannot be computed or derived.
 *
 */

public abstract class SSLSupport {

  /**
   * Flag: ignore a premature EOF.
   */
  public static final int IGNORE_PREMATURE_EOF = 1;

  /**
   * Flag: support hello proposals of zero length.
   */
  public static final int SUPPORT_EMPTY_HELLO_PROPOSALS = 2;

  /**
   * Flag: permit records with length above 2^14.
   */
  public static final int SUPPORT_LONG_RECORDS = 4;

  /**
   * Flag: support the SSLv2 hello.
   */
  public static final int SUPPORT_SSLV2_HELLO = 8;

  /**
   * Package-private, so only classes in this package can extend SSLSupport directly.
   */
  SSLSupport() {}

  /**
   * Called with the socket this support belongs to.
   * You can use it to initialize or fill a cache.
   */
  public void init(SSLSocket sock) throws IOException {};

  /**
   * Return a source of strong (secret) pseudorandom numbers.
   */
  public abstract Random getStrongRandom() throws SSLException;

  /**
   * Return a source of pseudorandom numbers used for padding only.
   */
  public abstract Random getPaddingRandom() throws SSLException;

  /**
   * Return a MD-5 hash object.
   */
  public abstract JHash getMD5Hash() throws SSLException;

  /**
   * Return a SHA-1 hash object.
   */
  public abstract JHash getSHAHash() throws SSLException;

  /**
   * Return an MD-5 keyed hash object keyed with the key specified.
   */
  public abstract JHMAC getMD5HMAC(JSAFE_SecretKey key) throws SSLException;

  /**
   * Return a SHA-1 keyed hash object keyed with the key specified.
   */
  public abstract JHMAC getSHAHMAC(JSAFE_SecretKey key) throws SSLException;

  /**
   * Get a set of flags indicating certain behavior to be followed.
   *
   * This method returns 0.
   */
  public int getFlags() throws SSLException {
    // The flag constants are separate bits and are combined with OR. For example, 1 | 8 = 9
    // ignores a premature EOF and supports the SSLv2 hello.
    return 0;
  }

  /**
   * Return true to enable the TLS protocol.
   */
  public boolean enableTLS() {
    // TLS is off unless a subclass overrides this.
    return false;
  }
}
