// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Thrown for: algorithm or format name with no JCA engine behind it.
 */
public class JSAFE_UnimplementedException extends JSAFE_Exception
{
  public JSAFE_UnimplementedException(String message)
  {
    super(message);
  }
}
