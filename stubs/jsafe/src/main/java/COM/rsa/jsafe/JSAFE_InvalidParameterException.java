// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: parameter (size, encoding, name part) refused.
 */
public class JSAFE_InvalidParameterException extends JSAFE_Exception
{
  public JSAFE_InvalidParameterException(String message)
  {
    super(message);
  }
}
