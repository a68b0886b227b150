package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;

/**
 * An encapsulation of ASN.1 type <code>DigestedData</code> from:
 * <p>
 * "<i>PKCS #7: Cryptographic Message Syntax Standard</i>."
 * (<code>PKCS #7</code>)
 * <p>
 * Implements ASN.1 type (in Java encoding):
<blockquote><code><tt><pre>
DigestedData ::= SEQUENCE {
  version          Version, // ::= INTEGER -- always set to zero
  digestAlgorithm  DigestAlgorithmIdentifier,
  contentInfo      ContentInfo,
  digest           Digest
}
</pre></tt></code></blockquote>
 *
 * @see BER
 */
public class DigestedData {
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

// Public member variables
  public BigInteger          version = null;
  public AlgorithmIdentifier digestAlgorithm = null;
  public ContentInfo         contentInfo = null;
  public byte[]              digest = null;

/**
 * Constructs an instance of this class.
 * <p>
 * No values are assigned.  Call <code>decode()</code> method to initialize
 * this instance with a PDU from a BER input, or assign values to
 * subfields.
 */
  public DigestedData() {
  }

/**
 * Constructs an instance of this class.
 * <P>
 * Populates the instance from a BER input.
 *
 * @param ber an ASN.1 BER PDU to decode
 * @exception CodingException
 */
  public DigestedData(BER ber) throws CodingException {
    decode(ber);
  }

  public void decode(BER ber) throws CodingException {
    // SEQUENCE
    ber.assert_(BER.SEQUENCE);
    // version
    Enumeration ber2er =  ber.berObjs.elements();
    // Elements are read in fixed order: version, algorithm, ContentInfo, digest. A missing one
    // throws NoSuchElementException, and any extra elements are ignored.
    BER verBer = (BER) ber2er.nextElement();
    // INTEGER
    verBer.assert_(2);
    // The data octets are read as a big-endian two's complement value, so 00 gives 0. Zero-length
    // data throws NumberFormatException.
    version = new BigInteger(verBer.data);
    // digestAlgo
    digestAlgorithm  =  new AlgorithmIdentifier((BER) ber2er.nextElement());
    // contentInfo
    contentInfo = new ContentInfo((BER) ber2er.nextElement());
    // Digest
    BER digBER = (BER) ber2er.nextElement();
    // OCTET STRING
    digBER.assert_(4);
    // Only the tag is checked. The raw value octets become the digest.
    digest = digBER.data;
  }

/**
 * Populates the instance from a BER input.
 *
 * @param in the InputStream to decode from
 * @exception CodingException
 */
  public void decode(InputStream in)
                     throws IOException, CodingException {
    BER ber = BER.parse(in);
    decode(ber);
  }

/**
 * Generates a BER coding for this instance.
 *
 * @return a BER which is the ASN.1 coding of an instance of this class
 * @exception CodingException
 *
 * @see BER
 */
  public BER encode() throws CodingException {
    // SEQUENCE
    BER ber = new BER(BER.SEQUENCE);

    // All four fields must be assigned first. Unlike EncryptedData, no default is supplied for
    // version.
    ber.add(BER.newInteger(version));
    ber.add(digestAlgorithm.encode());
    ber.add(contentInfo.encode());
    ber.add(BER.newOctetString(digest));

    return ber;
  }

/**
 * Generates a BER coding for this instance and
 * sends that coding to an OutputStream.
 *
 * @exception CodingException
 */
  public void encode(OutputStream out)
                     throws IOException, CodingException {
    this.encode().write(out);
  }

  public String toString() {
    return toString(0);
  }

  /**
   * Two spaces per level, so indO2 2 gives 4 spaces.
   */
  public String toString(int indO2) {
   char[] s = new char[indO2+indO2];
   for (int j=0; j<indO2+indO2; j++){ s[j]=' '; }
   String ind = new String(s);

   String newLine = System.getProperty("line.separator");
   StringBuffer sb = new StringBuffer();

   sb.append(ind).append("DigestedData: {").append(newLine);
   sb.append(ind).append("  version: ").append(version).append(newLine);
   sb.append(digestAlgorithm.toString(indO2+1));
   sb.append(contentInfo.toString(indO2+1));
   // digest must be non-null here, because its length is printed unconditionally.
   sb.append(ind).append("  digest: ").append(digest.length);
   sb.append(" bytes").append(newLine);
   sb.append(ind).append("}").append(newLine);

    return sb.toString();
  }

}
