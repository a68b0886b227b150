package com.selmezo.ics.base.exception;

/**
 *  <pre>
 *
 *  The purpose of this class is to enumerate the possible messages
 *  in a Timeout condition.
 *
 *  </pre>
 */
public class ICSTimeoutMessages  {
  public static int msgNumber = 0;
  private String msgText = "";

  //create constants.

  /**
   *  Creates a Timeout message used when an error occurs on the server
   *  <p>
   *  <b>Example:</b> A Timeout occured on the Server.  The transaction could
   *  not be processed
   */
  public final static ICSTimeoutMessages TOER =
    new ICSTimeoutMessages(0,
    "A Timeout occured on the Server.  The transaction could not be processed.");

  /**
   *  Constructor used to initialize an Enumerated Timeout Message
   *
   *  @param msgNumberIn message number
   *  @param msgTextIn message text
   */
  private ICSTimeoutMessages(int msgNumberIn, String msgTextIn) {
    ICSTimeoutMessages.msgNumber = msgNumberIn;
    this.msgText = msgTextIn;
  }

  /**
   *  Get message without variable substitution.
   *
   *  @return String message text
   */
  public String getMessage(){
    return msgText;
  }

  /**
   *  Get message, substituting the first instance of %s.
   *
   *  @param substIn String to substitute for the first %s (if any) in the message
   *  @return String message text
   */
  public String getMessage(String substIn){

    // Only the first "%s" is replaced, e.g. "a %s b %s" with "x" gives "a x b %s". A null substIn
    // inserts "null".
    int substPos = msgText.indexOf("%s");
    if(substPos==-1) return msgText; //no %s
    String head = msgText.substring(0,substPos);
    String tail = msgText.substring(substPos+2);

    String msg = head + substIn + tail;

    return msg;
  }

  /**
   *  Get message, substituting successive instances of %s in order.
   *
   *  @param substituions values to substitute for the instances (if any) of %s in the message
   *
   *  @return String message text
   */
  public String getMessage(String[] substituions) {
    // Each pass searches from the end of the previously inserted value, so a value containing
    // "%s" is left as it is. Surplus values are ignored and unused "%s" stay, e.g.
    // "%s-%s" with {"a","b"} gives "a-b".
    String sourceMsg = this.msgText;
    int substItem = 0;
    String head = "", tail = "";
    int pos = 0;

    repeat:
    for(substItem=0;substItem<substituions.length;substItem++) {

      pos = sourceMsg.indexOf("%s", pos); //find the next one

      if(pos==-1) break repeat;  //no more substituions in this message

      head = sourceMsg.substring(0, pos);
      tail = sourceMsg.substring(pos + 2);

      sourceMsg = head + substituions[substItem] + tail;
      pos = sourceMsg.length() - tail.length();

    }

    return sourceMsg;
  }
}
