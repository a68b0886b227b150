// Stand-in for the outside library COM.rsa.jsafe, which no registry serves: only the members this
// tree calls, written from those callers, handing the work on to the JDK's JCA.
package COM.rsa.jsafe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import sun.security.pkcs.PKCS8Key;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.X509Key;

/**
 * What the stand-in's classes share: key layouts to and from JCA keys, and the DER of keys and
 * algorithm identifiers. Key layouts (byte arrays, unsigned big-endian):
 * RSA public {n, e}; RSA private {n, e, d, p, q, dp, dq, qinv} ({n, d} without CRT values);
 * DSA {p, q, g, y or x}; DH {p, g, l (4 bytes: private-value bits), y or x}.
 */
final class Bridge
{
  private Bridge() {}

  static byte[] unsigned(BigInteger b)
  {
    byte[] r = b.toByteArray();
    return (r.length > 1 && r[0] == 0) ? Arrays.copyOfRange(r, 1, r.length) : r;
  }

  static BigInteger big(byte[] b)
  {
    return new BigInteger(1, b);
  }

  static byte[] int4(int v)
  {
    return new byte[] { (byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v };
  }

  /** Copies r into out at outOffset and returns its length. */
  static int put(byte[] r, byte[] out, int outOffset)
  {
    System.arraycopy(r, 0, out, outOffset, r.length);
    return r.length;
  }

  static byte[][] layout(Key k) throws JSAFE_UnimplementedException
  {
    if (k instanceof RSAPublicKey)
    {
      RSAPublicKey r = (RSAPublicKey)k;
      return u(r.getModulus(), r.getPublicExponent());
    }
    if (k instanceof RSAPrivateCrtKey)
    {
      RSAPrivateCrtKey r = (RSAPrivateCrtKey)k;
      return u(r.getModulus(), r.getPublicExponent(), r.getPrivateExponent(), r.getPrimeP(),
          r.getPrimeQ(), r.getPrimeExponentP(), r.getPrimeExponentQ(), r.getCrtCoefficient());
    }
    if (k instanceof RSAPrivateKey)
    {
      RSAPrivateKey r = (RSAPrivateKey)k;
      return u(r.getModulus(), r.getPrivateExponent());
    }
    if (k instanceof DSAPublicKey || k instanceof DSAPrivateKey)
    {
      DSAParams p = k instanceof DSAPublicKey ? ((DSAPublicKey)k).getParams() : ((DSAPrivateKey)k).getParams();
      return u(p.getP(), p.getQ(), p.getG(),
          k instanceof DSAPublicKey ? ((DSAPublicKey)k).getY() : ((DSAPrivateKey)k).getX());
    }
    if (k instanceof DHPublicKey || k instanceof DHPrivateKey)
    {
      DHParameterSpec p = k instanceof DHPublicKey ? ((DHPublicKey)k).getParams() : ((DHPrivateKey)k).getParams();
      byte[][] r = u(p.getP(), p.getG(), BigInteger.ZERO,
          k instanceof DHPublicKey ? ((DHPublicKey)k).getY() : ((DHPrivateKey)k).getX());
      r[2] = int4(p.getL());
      return r;
    }
    throw new JSAFE_UnimplementedException("no layout for " + k.getAlgorithm() + " keys");
  }

  private static byte[][] u(BigInteger... v)
  {
    byte[][] r = new byte[v.length][];
    for (int i = 0; i < v.length; i++) r[i] = unsigned(v[i]);
    return r;
  }

  /** Builds the JCA key for a layout. */
  static Key key(String alg, byte[][] d, boolean pub) throws GeneralSecurityException
  {
    BigInteger[] v = new BigInteger[d.length];
    for (int i = 0; i < d.length; i++) v[i] = big(d[i]);
    KeySpec s;
    if (alg.equals("RSA"))
      s = pub ? new RSAPublicKeySpec(v[0], v[1]) : d.length == 2 ? new RSAPrivateKeySpec(v[0], v[1])
          : new RSAPrivateCrtKeySpec(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
    else if (alg.equals("DSA"))
      s = pub ? new DSAPublicKeySpec(v[3], v[0], v[1], v[2]) : new DSAPrivateKeySpec(v[3], v[0], v[1], v[2]);
    else
      s = pub ? new DHPublicKeySpec(v[3], v[0], v[1]) : new DHPrivateKeySpec(v[3], v[0], v[1]);
    KeyFactory f = KeyFactory.getInstance(alg);
    return pub ? f.generatePublic(s) : f.generatePrivate(s);
  }

  /** Reads one X.509 SubjectPublicKeyInfo or PKCS#8 PrivateKeyInfo starting at off. */
  static Key parseKey(byte[] der, int off, boolean pub) throws JSAFE_InvalidParameterException
  {
    try
    {
      DerValue v = new DerValue(new ByteArrayInputStream(der, off, der.length - off));
      return pub ? X509Key.parse(v) : PKCS8Key.parseKey(v.toByteArray());
    }
    catch (IOException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  /**
   * Reads an AlgorithmIdentifier starting at off, or the one that opens an
   * EncryptedPrivateKeyInfo there. Returns {OID string, parameters DER or null}.
   */
  static Object[] parseAlgId(byte[] der, int off) throws JSAFE_InvalidParameterException
  {
    try
    {
      DerValue v = new DerValue(new ByteArrayInputStream(der, off, der.length - off));
      DerValue first = v.data.getDerValue();
      if (first.tag == DerValue.tag_Sequence)
      {
        v = first;
        first = v.data.getDerValue();
      }
      return new Object[] { first.getOID().toString(),
        v.data.available() > 0 ? v.data.getDerValue().toByteArray() : null };
    }
    catch (IOException | RuntimeException e)
    { throw new JSAFE_InvalidParameterException(e.toString()); }
  }

  static byte[] algId(String oid, byte[] params) throws IOException
  {
    DerOutputStream in = new DerOutputStream();
    in.putOID(ObjectIdentifier.of(oid));
    in.write(params);
    DerOutputStream out = new DerOutputStream();
    out.write(DerValue.tag_Sequence, in);
    return out.toByteArray();
  }
}
