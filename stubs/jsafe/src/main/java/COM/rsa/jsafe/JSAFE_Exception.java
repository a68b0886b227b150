// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * Root of the stand-in's failures. Seven direct subclasses say what went wrong.
 */
public class JSAFE_Exception extends Exception
{
  public JSAFE_Exception(String message)
  {
    super(message);
  }
}
