// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: initialisation vector refused.
 */
public class JSAFE_IVException extends JSAFE_Exception
{
  public JSAFE_IVException(String message)
  {
    super(message);
  }
}
