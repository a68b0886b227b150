package COM.rsa.ssl.internal.struct;

/*
 * Abstract class from which all layered messages derive
 *
*/

public abstract class SSLContent extends SSLStruct
{

  // Accessors

  /**
   * Returns the type of this composite message.
   *
   * @return   message type
   */
  public abstract ContentType getContentType();

}
