// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Diffie-Hellman agreement: phase 1 makes a new private value x and returns y = g^x mod p, phase 2
 * takes the peer's y and returns the shared secret.
 */
public class JSAFE_KeyAgree
{
  private DHParameterSpec spec;
  private SecureRandom random;
  private KeyPair pair;

  private JSAFE_KeyAgree() {}

  public static JSAFE_KeyAgree getInstance(String algorithm, String device)
  throws JSAFE_UnimplementedException
  {
    if (!algorithm.equals("DH")) throw new JSAFE_UnimplementedException(algorithm + " key agreement");
    return new JSAFE_KeyAgree();
  }

  public void keyAgreeInit(JSAFE_Parameters parameters, SecureRandom random)
  throws JSAFE_InvalidUseException
  {
    this.spec = parameters.spec();
    this.random = random;
    this.pair = null;
  }

  public byte[] keyAgreePhase1() throws JSAFE_InvalidUseException, JSAFE_InvalidParameterException
  {
    if (spec == null) throw new JSAFE_InvalidUseException("keyAgreeInit was not called");
    try
    {
      KeyPairGenerator g = KeyPairGenerator.getInstance("DH");
      g.initialize(spec, random);
      pair = g.generateKeyPair();
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
    return Bridge.unsigned(((DHPublicKey)pair.getPublic()).getY());
  }

  /** The shared secret, without leading zero bytes. */
  public byte[] keyAgreePhase2(byte[] peer, int offset, int length)
  throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException
  {
    if (pair == null) throw new JSAFE_InvalidUseException("keyAgreePhase1 was not called");
    try
    {
      KeyAgreement a = KeyAgreement.getInstance("DH");
      a.init(pair.getPrivate());
      a.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(
          Bridge.big(Arrays.copyOfRange(peer, offset, offset + length)), spec.getP(), spec.getG())), true);
      byte[] z = a.generateSecret();
      int i = 0;
      while (i < z.length - 1 && z[i] == 0) i++;
      return Arrays.copyOfRange(z, i, z.length);
    }
    catch (GeneralSecurityException | RuntimeException e)
    { throw new JSAFE_InvalidKeyException(e.toString()); }
  }

  public byte[] getPrivateValue() throws JSAFE_InvalidUseException
  {
    if (pair == null) throw new JSAFE_InvalidUseException("keyAgreePhase1 was not called");
    return Bridge.unsigned(((DHPrivateKey)pair.getPrivate()).getX());
  }
}
