package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;

import java.util.Hashtable;

/**
 *  Used to return replies between the <code>ICPProcessor</code>
 *  and <code>ICPConnection</code> classes.
 */

public class ICSReply extends ICSMessage implements Cloneable {

  //defined by ICP
  public static String RECORD_SEPARATOR = "\n";
  /**
   * These are non-final statics that parseICSReply reads on every call, so reassigning them
   * changes all later parsing. toString keeps using ICSMessage's own separators.
   */
  public static String VALUE_SEPARATOR  = "=";

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  The default constructor.
   */
  public ICSReply() {
    super();
  }

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  Construct an ICSReply using another hashtable.
   *
   *  @param h A hashtable to use as an input.
   */
  public ICSReply(Hashtable h) {
    super(h);
  }

  // ----------------------------------------------------------
  // clone()
  // ----------------------------------------------------------
  /**
   *  Clone this ICSReply.
   *
   *  @return A Clone of this reply.
   */
  public Object clone() {
    // This is a shallow copy of the table, so field changes on the clone do not reach this reply.
    return new ICSReply((Hashtable)this.hash.clone());
  }

  // ----------------------------------------------------------
  // getErrorMessage()
  // ----------------------------------------------------------
  /**
   *  Get the human-readable description of the results. This
   *  method is valid only in a request processed by the back-end.
   *
   *  @return A String containing the human-readable description
   *  of the results.
   */
  public String getErrorMessage() {
    // Returns null when the field is absent.
    return (String)this.hash.get("ics_rmsg");
  }

  // ----------------------------------------------------------
  // getReplyCode()
  // ----------------------------------------------------------
  /**
   *  Get the result code from an ICSReply. This method is valid
   *  only in a request processed by the back-end.
   *
   *  @return An integer telling whether the request was processed.
   */
  public int getReplyCode() throws ICSException {
    try {
      // A missing or non-numeric ics_rcode makes parseInt throw NumberFormatException, which
      // becomes ICSException. Surrounding whitespace was already trimmed during parsing.
      return Integer.parseInt((String)hash.get("ics_rcode"));
    } catch(NumberFormatException nfe) {
      throw new ICSException("No return code");
    }
  }

  // ----------------------------------------------------------
  // parseICSReply()
  // ----------------------------------------------------------
  /**
   *  Create an ICSReply from text.
   *
   *  @param reply A String containing the data for a reply.
   *  @return An ICSReply created from the String data.
   */
  public static ICSReply parseICSReply(String reply) throws ICSMessageParseException {
    // For example, "ics_rcode=1\nics_rmsg=ok" gives two fields.
    Hashtable result = ICSMessage.parseICSMessage(reply, RECORD_SEPARATOR, VALUE_SEPARATOR);
    return new ICSReply(result);
  }

  // ----------------------------------------------------------
  // parseICSReply()
  // ----------------------------------------------------------
  /**
   *  Create an ICSReply from a byte array, decoded with the
   *  default charset.
   *
   *  @param reply A byte array containing the text of an
   *  ICSReply.
   *  @return An ICSReply parsed from the reply.
   */
  public static ICSReply parseICSReply(byte[] reply) throws ICSMessageParseException{
    // Decoding uses the platform default charset, so non-ASCII bytes can decode differently across
    // JVMs.
    return parseICSReply(new String(reply));
  }

}
