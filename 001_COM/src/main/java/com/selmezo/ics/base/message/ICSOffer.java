package com.selmezo.ics.base.message;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Used to communicate offerings between the ICP client and
 *  the back-end through the use of the <code>ics_offers<code>
 *  field.
 *  <p>
 *  Separator inside the offer is ":".
 *  <p>
 *  Separator between offer pairs is "^".
 */

public class ICSOffer extends ICSMessage implements Cloneable {

  //defined by ICP
  public static final String OFFER_RECORD_SEPARATOR = "^";
  /**
   * Both separators are used for parsing and for toString. A value cannot contain "^", but ":"
   * inside a value survives parsing, since only the first one splits.
   */
  public static final String OFFER_VALUE_SEPARATOR  = ":";

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  The default constructor.
   */
  public ICSOffer() {
    super();
  }

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  Construct an ICSMessage using another hashtable.
   *
   *  @param h A hashtable to use as an input.
   */
  public ICSOffer(Hashtable h) {
    super(h);
  }

  // ----------------------------------------------------------
  // clone()
  // ----------------------------------------------------------
  /**
   *  Clone this ICSOffer
   *
   *  @return An Object that is an ICSOffer clone of this ICSOffer.
   */
  public Object clone() {
    // This copies the table shallowly, and super(h) copies it again. Field changes on the clone do
    // not reach this offer.
    return new ICSOffer((Hashtable)this.hash.clone());
  }

  // ----------------------------------------------------------
  // parseICSOffer()
  // ----------------------------------------------------------
  /**
   *  Parse a string-encoded offer into an ICSOffer.
   *
   *  @param offer The text of the offer to parse.
   *  @return An ICSOffer containing the parsed data.
   */
  public static ICSOffer parseICSOffer(String offer) throws ICSMessageParseException {
    // For example, "a:1^b:2" parses to a=1 and b=2.
    Hashtable result = parseICSMessage(offer,OFFER_RECORD_SEPARATOR,OFFER_VALUE_SEPARATOR);
    return new ICSOffer(result);
  }

  // ----------------------------------------------------------
  // parseICSOffer()
  // ----------------------------------------------------------
  /**
   *  Parse a byte array into an ICSOffer. Assume that the String
   *  charset is the default charset.
   *
   *  @param offer The offer to parse in byte array form.
   *
   *  @return An ICSOffer containing the parsed data.
   */
  public static ICSOffer parseICSOffer(byte[] offer) throws ICSMessageParseException{
    // Decoding uses the platform default charset, so non-ASCII bytes can decode differently across
    // JVMs.
    return parseICSOffer(new String(offer));
  }

  // ----------------------------------------------------------
  // toString()
  // ----------------------------------------------------------
  /**
   *  Convert this ICSOffer instance to text.
   *
   *  @return A String containing the text of the offer.
   */
  public String toString() {
    String txt = "";

    // Order follows the Hashtable and is not stable, so {a=1,b=2} may print "b:2^a:1". Every key
    // is cast to String, so a non-String key throws ClassCastException.
    for (Enumeration keys = this.hash.keys(); keys.hasMoreElements(); ) {
      String key = (String)keys.nextElement();
      txt += key  +
             OFFER_VALUE_SEPARATOR +
             (String)this.hash.get(key);
      if (keys.hasMoreElements())
        txt += OFFER_RECORD_SEPARATOR;
    }
    return txt;
  }

}
