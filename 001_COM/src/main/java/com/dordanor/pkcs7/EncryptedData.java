package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * An encapsulation of ASN.1 type <code>EncryptedData</code> from:
 * <p>
 * "<i>PKCS #7: Cryptographic Message Syntax Standard</i>."
 * (<code>PKCS #7</code>)
 * <p>
 * Implements ASN.1 type (in Java encoding):
<blockquote><code><tt><pre>
EncryptedData ::= SEQUENCE {
  version              Version, // ::= INTEGER -- always set to zero
  encryptedContentInfo EncryptedContentInfo
}
</pre></tt></code></blockquote>
 *
 * @see BER
 */
public class EncryptedData {
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

// Public member variables
  public BigInteger             version = null;
  public EncryptedContentInfo  encryptedContentInfo = null;

/**
 * Constructs an instance of this class.
 * <p>
 * No values are assigned.  Call <code>decode()</code> method to initialize
 * this instance with a PDU from a BER input, or assign values to
 * subfields.
 */
  public EncryptedData() {
  }

/**
 * Constructs an instance of this class.
 * <p>
 * Populates the instance from a BER input.
 *
 * @param ber an ASN.1 BER PDU to decode
 * @exception CodingException
 */
  public EncryptedData(BER ber) throws CodingException {
    decode(ber);
  }

/**
 * Populates the instance from a BER input.
 *
 * @param ber an ASN.1 BER PDU to decode
 * @exception CodingException
 */
  public void decode(BER ber) throws CodingException {
    // SEQUENCE
    ber.assert_(BER.SEQUENCE);
    // version
    Enumeration ber2er =  ber.berObjs.elements();
    BER verBer = (BER) ber2er.nextElement();
    // Exactly two elements are read, in order, before any tag check. Fewer throws
    // NoSuchElementException, and any extras are ignored.
    BER eciBer = (BER) ber2er.nextElement();

    // INTEGER
    verBer.assert_(2);
    // The INTEGER octets are read as big-endian two's complement, so 00 gives 0.
    version = new BigInteger(verBer.data);

    encryptedContentInfo  =  new EncryptedContentInfo(eciBer);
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

    // A missing version defaults to 0. The default is written into the field, so encode() changes
    // the instance.
    if(version == null) {
      version = BigInteger.valueOf( 0L );
    }

    ber.add(BER.newInteger(version));
    // encryptedContentInfo must be assigned before encoding.
    ber.add(encryptedContentInfo.encode());

    return ber;
  }

/**
 * Provides English descriptions of the contents of this instance.
 * <p>
 * Delegates directly to the indO2 version of this method.
 *
 * @return English text
 */
  public String toString() {
    return toString(0);
  }

/**
 * Provides English descriptions of the contents of this instance.
 * <p>
 * Pads out with two indents per offset value.
 *
 * @param indO2 multiple to apply when adding indentation spaces (times 2)
 *              to each line displayed
 *
 * @return English text
 */
  public String toString(int indO2) {
   // Two spaces per level, so indO2 2 gives 4 spaces.
   char[] s = new char[indO2+indO2];
   for (int j=0; j<indO2+indO2; j++){ s[j]=' '; }
   String ind = new String(s);
   String newLine = System.getProperty("line.separator");

   StringBuffer sb = new StringBuffer();
   sb.append(ind + "EncryptedData: {" + newLine);
   sb.append(ind + "  version: " + version + newLine);
   // encryptedContentInfo must be set. version may print as null.
   sb.append(encryptedContentInfo.toString( indO2 + 1 ));
   sb.append(ind + "}" + newLine);
   String toReturn = sb.toString();

   return toReturn;
  }
}
