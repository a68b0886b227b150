// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman parameters {p, g, l}: l is the private value's length in bits, as 4 bytes.
 */
public class JSAFE_Parameters
{
  private AlgorithmParameterGenerator generator;
  private DHParameterSpec spec;

  private JSAFE_Parameters() {}

  public static JSAFE_Parameters getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    if (!algorithm.equals("DH")) throw new JSAFE_UnimplementedException(algorithm + " parameters");
    return new JSAFE_Parameters();
  }

  /** sizes = {prime bits, private value bits}. */
  public void generateInit(int[] sizes, SecureRandom random) throws JSAFE_InvalidParameterException
  {
    try
    {
      generator = AlgorithmParameterGenerator.getInstance("DH");
      generator.init(new DHGenParameterSpec(sizes[0], sizes[1]), random);
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  public void generate() throws JSAFE_InvalidUseException
  {
    if (generator == null) throw new JSAFE_InvalidUseException("generateInit was not called");
    try
    { spec = generator.generateParameters().getParameterSpec(DHParameterSpec.class); }
    catch (GeneralSecurityException e)
    { throw new JSAFE_InvalidUseException(e.toString()); }
  }

  public void setParameterData(byte[][] data)
  {
    spec = new DHParameterSpec(Bridge.big(data[0]), Bridge.big(data[1]), Bridge.big(data[2]).intValue());
  }

  DHParameterSpec spec() throws JSAFE_InvalidUseException
  {
    if (spec == null) throw new JSAFE_InvalidUseException("no DH parameters");
    return spec;
  }
}
