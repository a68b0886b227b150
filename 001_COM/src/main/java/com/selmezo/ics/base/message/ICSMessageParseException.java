package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;

/**
 *  Generic exception that can be thrown if the parsing of a Message fails.
 */
public class ICSMessageParseException extends ICSException {

  /**
   *  The constructor.
   *
   *  @param id Error ID
   *  @param msg Error message
   */
  public ICSMessageParseException (int id, String msg) {
      // The only constructor takes an ID, so every parse failure carries an explicit error code.
      super(id, msg);
  }

}
