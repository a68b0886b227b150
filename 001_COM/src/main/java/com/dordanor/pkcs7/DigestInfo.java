package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;

import java.util.Enumeration;

/**
 * An encapsulation of ASN.1 type <code>DigestInfo</code> from:
 * <p>
 * "<i>PKCS #1: RSA Cryptography Specifications</i>"
 * (<b>PKCS #1</b>)
 * </p>
 * <p>and
 * </p>
 * <p>
 * "<i>PKCS #7: Cryptographic Message Syntax Standard</i>."
 * (<b>PKCS #7</b>)
 * </p>
 * <p>
 * Implements ASN.1 type (in Java encoding):
 * <br><blockquote><code><tt>
DigestInfo ::= SEQUENCE {
  digestAlgorithm             DigestAlgorithmIdentifier,
  digest                      Digest
}
 * </tt></code></blockquote>
 * </p>
 * <p>
 * Note:  <b>PKCS #7</b> here specializes the type for DigestInfo as
 * </p>
 * <br>
<blockquote><code><tt><pre>
DigestInfo ::=  SEQUENCE {
  digestAlgo         AlgorithmIdentifier,
  digest             OCTET STRING
}
</pre></tt></code></blockquote>

 * <p>
 * @see BER
 */
public class DigestInfo {
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

// Public member variables
  public AlgorithmIdentifier digestAlgorithm = null;
  /**
   * Holds the value octets of the OCTET STRING, taken directly from the BER data.
   */
  public byte[]              digest = null;

/**
 * Constructor method which populates the instance from a BER input.
 *
 * @param ber an ASN.1 BER PDU to decode
 * @exception CodingException
 */
  public DigestInfo(BER ber) throws CodingException {
    decode(ber);
  }

/**
 * Constructor method which populates the instance from new values.
 *
 * @param daid  Digest Algorithm Identifier to use for this instance
 * @param dig   digest bytes for this instance
 */
  public DigestInfo(AlgorithmIdentifier daid, byte[] dig) {
    // Both arguments are stored as given. encode() needs both to be non-null.
    digestAlgorithm = daid;
    digest = dig;
  }

/**
 * Populates the instance from a BER input.
 *
 * @param ber an ASN.1 BER coding to decode
 * @exception CodingException
 */
  public void decode(BER ber) throws CodingException {
    // SEQUENCE
    ber.assert_(BER.SEQUENCE);
    // digestAlgorithm
    Enumeration ber2er =  ber.berObjs.elements();
    // Exactly two elements are read, in order. Fewer throws NoSuchElementException from the
    // Enumeration, and any extra elements are ignored.
    BER algBer =  (BER) ber2er.nextElement();
    BER digestBer =  (BER) ber2er.nextElement();
    digestAlgorithm =  new AlgorithmIdentifier(algBer);

    // OCTET STRING
    digestBer.assert_(4);
    // Digest
    digest = digestBer.data;
  }

/**
 * Generates a BER coding for this instance.
 *
 * @return a BER which is the ASN.1 coding of an instance
 *         of this class
 * @exception CodingException
 *
 * @see BER
 */
  public BER encode() throws CodingException {
    // SEQUENCE
    BER ber = new BER(BER.SEQUENCE);

    ber.add(digestAlgorithm.encode());
    ber.add(BER.newOctetString(digest));

    return ber;
  }

  public String toString() {
    return toString(0);
  }

  public String toString( int indent ) {
    // Two spaces per indent level, so indent 3 gives 6 spaces.
    char[] s = new char[indent+indent];
    for (int j=0; j<indent+indent; j++){ s[j]=' '; }
    String ind = new String(s);
    StringBuffer sb = new StringBuffer();

    sb.append(ind + "DigestInfo {" + "\n");
    // digestAlgorithm must be set. A null digest only omits the length line.
    sb.append(digestAlgorithm.toString( indent+1));
    if(digest != null) {
      sb.append(ind + "  digest: (");
      sb.append(digest.length + " bytes)" + "\n");
    }
    sb.append(ind + "}" + "\n");

    return sb.toString();
  }
}
