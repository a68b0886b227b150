// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: key missing, or refused by the JCA.
 */
public class JSAFE_InvalidKeyException extends JSAFE_Exception
{
  public JSAFE_InvalidKeyException(String message)
  {
    super(message);
  }
}
