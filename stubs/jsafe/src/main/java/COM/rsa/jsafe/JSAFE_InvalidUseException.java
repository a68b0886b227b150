// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: used out of order (not initialised, blank key).
 */
public class JSAFE_InvalidUseException extends JSAFE_Exception
{
  public JSAFE_InvalidUseException(String message)
  {
    super(message);
  }
}
