// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * "SHA1Random": the JCA's SHA1PRNG, which every inherited method draws on.
 */
public class JSAFE_SecureRandom extends SecureRandom
{
  private final SecureRandom prng;

  private JSAFE_SecureRandom(SecureRandom prng)
  {
    this.prng = prng;
  }

  public static SecureRandom getInstance(String algorithm, String device) throws NoSuchAlgorithmException
  {
    if (!algorithm.equals("SHA1Random")) throw new NoSuchAlgorithmException(algorithm);
    return new JSAFE_SecureRandom(SecureRandom.getInstance("SHA1PRNG"));
  }

  /** Seeds from the system's entropy. */
  public void autoseed()
  {
    prng.setSeed(SecureRandom.getSeed(20));
  }

  /** Adds to the seed. */
  public void seed(byte[] seed)
  {
    prng.setSeed(seed);
  }

  public void setSeed(byte[] seed)
  {
    prng.setSeed(seed);
  }

  public void nextBytes(byte[] bytes)
  {
    prng.nextBytes(bytes);
  }

  public byte[] generateSeed(int length)
  {
    return prng.generateSeed(length);
  }
}
