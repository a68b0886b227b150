// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

/**
 * What every key answers. A blank key gives byte[0][] from getKeyData().
 */
public interface JSAFE_Key
{
  byte[][] getKeyData();

  String getAlgorithm();

  String getDevice();
}
