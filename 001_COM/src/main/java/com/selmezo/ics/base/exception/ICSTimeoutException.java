package com.selmezo.ics.base.exception;

/**
 *  <pre>
 *
 *  The purpose of this class is to allow an extension of a Runtime
 *  exception that will be thrown when a Timeout condition occurs on the
 *  server.
 *
 *  </pre>
 */
public class ICSTimeoutException extends RuntimeException {

  /**
   * This is unchecked, so callers need not declare it.
   */
  public static final String ETIMEOUT = "ETIMEOUT";

  /**
   * Uses the text without any %s substitution.
   */
  public ICSTimeoutException(ICSTimeoutMessages message) {
    super(message.getMessage());
  }
  public ICSTimeoutException(String etimeout) {
    super(etimeout);
  }
}
