// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: input that cannot be processed (length, malformed signature).
 */
public class JSAFE_InputException extends JSAFE_Exception
{
  public JSAFE_InputException(String message)
  {
    super(message);
  }
}
