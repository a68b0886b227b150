package com.selmezo.ics.base.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  The base message representation of a block of textin the form
 *  <pre>
 *  name1=value1\n
 *  name2=value2\n
 *  </pre>
 *  <p><b>Note:</b> This class is <b>NOT</b> a miscellaneous
 *  name-value store.
 *
 *  <p>Field names are not case sensitive; they are converted
 *  to lower case before being stored or looked up.
 */

public abstract class ICSMessage implements Serializable {

  /**
   * toString always uses these two, whatever separators were used when parsing.
   */
  public static final String RECORD_SEPARATOR = "\n";
  public static final String VALUE_SEPARATOR  = "=";

  /**
   *  The hashtable which house the name-value data.
   */
  protected Hashtable hash = null;

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  The default constructor.
   */
  public ICSMessage() {
    this.hash = new Hashtable();
  }

  // ----------------------------------------------------------
  // constructor
  // ----------------------------------------------------------
  /**
   *  A second constructor.
   *
   *  @param h A hashtable containing name-value data.
   */
  public ICSMessage(Hashtable h) {
    // This is a shallow copy, so later puts and removes on h are not seen here, though the key and
    // value objects are shared.
    this.hash = (Hashtable)h.clone();
  }

  // ----------------------------------------------------------
  // containsField()
  // ----------------------------------------------------------
  /**
   *  Determine whether the requested field is present.
   *
   *  @param name The name of the field to find.
   *  @return true if the field is present, false if not.
   */
  public boolean containsField(String name) {
    // The name is lowercased before lookup, and a null name throws NullPointerException.
    return this.hash.containsKey(name.toLowerCase());
  }

  // ----------------------------------------------------------
  // getField()
  // ----------------------------------------------------------
  /**
   *  Get the value stored under the given field name.
   *
   *  @param name The name of the field to retrieve.
   *  @return The String value of the field or null if the
   *  field cannot be found.
   */
  public String getField(String name) {
    return (String)this.hash.get(name.toLowerCase());
  }

  // ----------------------------------------------------------
  // getHashtable()
  // ----------------------------------------------------------
  /**
   *  Retrieve a reference to the internal hashtable implementation.
   *  <p>
   *  USE WITH CARE.
   */
  public Hashtable getHashtable() {
    // This is the live table, so changes made through it skip the lowercasing done by setField.
    return hash;
  }

  // ----------------------------------------------------------
  // isFieldEmpty()
  // ----------------------------------------------------------
  /**
   *  Determine whether a field is considered to empty (null or
   *  whitespace only).
   *
   *  @param name The name of the field to find.
   *  @return true if the field is not present OR its value
   *  contains nothing but whitespace; false otherwise.
   */
  public boolean isFieldEmpty(String name) {
    // Whitespace here is whatever String.trim removes, i.e. chars up to U+0020.
    name = name.toLowerCase();
    String value = (String)this.hash.get(name);
    if (value==null || value.trim().length()==0)
      return true;
    return false;
  }


  // ----------------------------------------------------------
  // parseICSMessage()
  // ----------------------------------------------------------
  /**
   *  Parse an ICSMessage.
   *
   *  @param message The text of the message to parse.
   *
   *  @param delim   The delimiter between fields.
   *
   *  @param separ   The separator between names and values.
   *
   *  @return A Hashtable containing the parsed data from the message.
   */
  public static Hashtable parseICSMessage(String message, String delim, String separ) throws ICSMessageParseException {
    // StringTokenizer treats each char of delim as a separator and skips empty tokens, so runs of
    // delimiters add nothing. An empty message gives an empty table.
    Hashtable result = new Hashtable();

    StringTokenizer st = new StringTokenizer(message,delim);
    while (st.hasMoreTokens()) {
      String current = st.nextToken();  // delim token handling
      current.trim();
      // Tokens starting with "#", after any leading whitespace, are skipped.
      if (current.trim().startsWith("#"))       // this is a comment
        continue;
      // Only the first separator splits, so "a=b=c" stores "a" with value "b=c".
      int equals = current.indexOf(separ);
      // A token without a separator becomes a name with value "", stored lowercased but not
      // trimmed. A token starting with NUL is dropped.
      if (equals==-1) {
        if(!current.startsWith("\0"))
          result.put(current.toLowerCase().intern(),"");      // if it's not a comment, it's a name
        continue;
      }
      // Name and value are trimmed and the name is lowercased. A repeated name overwrites the
      // earlier value.
      String name = current.substring(0,equals).trim();
      String value = current.substring(equals+1).trim();
		result.put(name.toLowerCase().intern(),value);
    }

    return result;
  }

  // ----------------------------------------------------------
  // removeField()
  // ----------------------------------------------------------
  /**
   *  Remove the requested field.
   *
   *  @param name The name of the field to remove.
   */
  public void removeField(String name) {
    this.hash.remove(name.toLowerCase());
  }

  // ----------------------------------------------------------
  // setField()
  // ----------------------------------------------------------
  /**
   *  Set the value of a field.
   *
   *  @param name The name of the field.
   *
   *  @param value The value of the field.
   */
  public void setField(String name, String value) {
      // Hashtable rejects a null value with NullPointerException.
      this.hash.put(name.toLowerCase().intern(),value);
  }

  // ----------------------------------------------------------
  // setHashtable()
  // ----------------------------------------------------------
  /**
   *  Set the internal Hashtable implementation.
   *
   *  @param h The Hashtable used to store name-value data.
   */
  public void setHashtable(Hashtable h) {
    // The table is used as given, not copied, so its keys must already be lowercase for getField
    // to find them.
    this.hash = h;
  }

  // ----------------------------------------------------------
  // toString()
  // ----------------------------------------------------------
  /**
   *  Get the contents of this ICSMessage as a String in a
   *  delimited format.
   *
   *  @return The text format of this ICSMessage.
   */
  public String toString() {
    String key;
    String value;

    StringBuffer txt = new StringBuffer();
    // Hashtable enumeration order is unspecified, so field order in the text can vary between
    // runs. Keys that are not Strings are skipped.
    for (Enumeration keys = this.hash.keys(); keys.hasMoreElements(); ) {
      Object obj = keys.nextElement();
      if(obj instanceof String)
      {
        key = (String)obj;
        value = (String)this.hash.get(key);
        if (value!=null)
          txt.append(key + VALUE_SEPARATOR + value);
        else
          txt.append(key);
        // The separator goes between fields only, with none after the last.
        if(keys.hasMoreElements())  //add multivalue delim
          txt.append(RECORD_SEPARATOR);
      }
    }
    String result = txt.toString();
    return result;
  }

}
