// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: padding that does not check out.
 */
public class JSAFE_PaddingException extends JSAFE_Exception
{
  public JSAFE_PaddingException(String message)
  {
    super(message);
  }
}
