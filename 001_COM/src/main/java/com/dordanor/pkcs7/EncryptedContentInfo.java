package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cipher.Crypto;
import com.dordanor.x509.AlgorithmIdentifier;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An encapsulation of ASN.1 type <code>EncryptedContentInfo</code> from:
 * <p>
 * "<i>PKCS #7: Cryptographic Message Syntax Standard</i>."
<p>
 * <blockquote><code><tt><pre>
 *
EncryptedContentInfo ::= SEQUENCE {
  contentType                 ContentType, // ::= ObjectIdentifier
  contentEncryptionAlgorithm  AlgorithmIdentifier,
  encryptedContent        [0] IMPLICIT EncryptedContents OPTIONAL
}
 *
 * </pre></tt></code></blockquote>
 * </p>
 */
public class EncryptedContentInfo {
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

// Public fields/vars
  public String contentType = null;   // content's Object Identifier
  /**
   * Set by encrypt() from the identifier coding that Crypto returns, or by decode().
   */
  public AlgorithmIdentifier contentEncryptionAlgorithm = null;
  /**
   * The ciphertext is kept as ordered chunks, one per segment of a constructed coding.
   * getEncryptedContent() joins them.
   */
  public Vector  encryptedContent = null;

// Private fields/vars
  private byte[] encryptionKey    = null;

/**
 * Constructs an instance of this class.
 * <p>
 * No values are assigned.  Call <code>decode()</code> method to initialize
 * this instance with a PDU from a BER input, or assign values to
 * subfields.
 */
  public EncryptedContentInfo() {
  }

/**
 * Constructs an instance of this class.
 *
 * @param ber an ASN.1 BER PDU to immediately decode
 * @exception CodingException
 */
  public EncryptedContentInfo(BER ber) throws CodingException {
    decode(ber);
  }

/**
 * Constructs an encrypted contentInfo composed of the content as encrypted
 * with a generated (symmetric) cipherKey of the specified algorithm name and
 * key length.
 *
 * @param in  content        the ContentInfo to encrypt
 * @param in  cipherName     the JCE cipher algorithm name
 * @param in  keyLength      the cipherKey length in bits
 *
 * @exception CipherException
 * @exception KeyException
 * @exception NoSuchAlgorithmException
 * @exception CodingException
 */
  public EncryptedContentInfo(ContentInfo content,
                              String cipherName, int keyLength)
                              throws KeyException, NoSuchAlgorithmException,
                                     CipherException, CodingException {
    // Delegates to encrypt(), which also records the generated key in this instance.
    this();
    this.encrypt(content, cipherName, keyLength);
  }

/**
 * Adds another byte[] to the internal collection being kept
 * relative to the encryption of ths ContentInfo.
 */
  public void appendEncryptedContent(byte[] eb) {
    // The Vector is created on first use.
    if(encryptedContent == null) encryptedContent = new Vector();
    encryptedContent.addElement(eb);
  }

/**
 * Decode a BER coding of an instance of this class
 * to instantiate the instance's variable contexts.
 *
 * @param in an ASN.1 BER PDU to decode from
 *
 * @exception CodingException
 */
  public void decode(BER ber) throws CodingException {

    // SEQUENCE
    ber.assert_(BER.SEQUENCE);

    Enumeration ber2er = ber.berObjs.elements();

    // Element 0 is read as an OID without asserting its tag.
    BER tBer = (BER) ber2er.nextElement();
    contentType = tBer.getObjectIdentifier();

    // algoID
    BER ceaBER = (BER) ber2er.nextElement();
    contentEncryptionAlgorithm = new AlgorithmIdentifier(ceaBER);

    // encryptedContent is OPTIONAL. With only the type and algorithm present, null marks absent
    // content.
    if(ber2er.hasMoreElements() == false) {
      encryptedContent = null;
      return;
    }

    tBer = (BER) ber2er.nextElement();
    // [0], context specific class
    if(tBer.getTagClass() == BER.CONTEXT
       && tBer.getTagID() == 0
       ){
      if(encryptedContent == null) encryptedContent = new Vector();

      if(tBer.isConstructed() == true) {
        for(int i = 0; i < tBer.berObjs.size(); i++) {
          encryptedContent.addElement( ((BER) tBer.berObjs.elementAt(i)).data );
        }
        return;
      }
      encryptedContent.addElement( tBer.data );
    }
  }

/**
 * Decrypts the encryptedContent using the passed-in cipher key and this
 * instance's algorithm identifier.
 *
 * @param cipherKey   the encryption key for the content
 *
 * @return a new ContentInfo instance
 *
 * @exception KeyException on an invalid key or key length
 * @exception CodingException on a problem with the algorithm identifier
 * @exception NoSuchAlgorithmException on an unknown encryption algorithm
 * @exception CipherException on any problem raised by the JCE cryptograph code
 */
  public ContentInfo decrypt(byte[] cipherKey)
                             throws KeyException, CodingException,
                                    CipherException, NoSuchAlgorithmException {

    if(this.encryptedContent == null) {
      return new ContentInfo(this.contentType, (byte[]) null);
    }

    // Contents in a vector, sigh
    byte[] content = this.getEncryptedContent();
    // OctetString to content
    content = Crypto.symmetricDecrypt(content,
                                      cipherKey,
                                      this.contentEncryptionAlgorithm.
                                      encode().
                                      toByteArray()
                                      );

    // encrypt() encrypts the value of data content and the full coding of any other content, so
    // the plaintext here goes back into an OCTET STRING. This is why unseal() parses the octet
    // value of signed data again.
    return new ContentInfo(contentType, BER.newOctetString(content));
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

    ber.add(BER.newObjectIdentifier(contentType));
    // algoID
    ber.add(contentEncryptionAlgorithm.encode());

    if(encryptedContent != null) {
      // All chunks are coded as one OCTET STRING, with the universal tag replaced by [0].
      ber.add(BER.newOctetString(encryptedContent).makeImplicit(0));
    }

    return ber;
  }

/**
 * Encrypts the content and keeps the generated key and algorithm.
 *
 * @param in  content        the ContentInfo to encrypt
 * @param in  cipherName     the JCE cipher algorithm name
 * @param in  keyLength      the cipherKey length in bits
 *
 * @exception CipherException
 * @exception KeyException
 * @exception NoSuchAlgorithmException
 * @exception CodingException
 */
  public void encrypt(ContentInfo content,
                      String cipherName, int keyLength)
                      throws KeyException, CipherException,
                         NoSuchAlgorithmException, CodingException  {

    // The type is copied from the plaintext ContentInfo. What gets encrypted below is the value
    // octets of data content, and the complete coding of any other content.
    this.contentType = content.contentType;

    // Note:  AlgoID is embedded in byte[][] output of Crypto.symmetricEncrypt

    // Encrypt
    byte[] asByte = content.isData() ? content.getContent() : content.getContentBER().toByteArray();
    if(asByte == null) {
      this.encryptedContent = null;
      return;
    }

    // [0] encrypted content, [1] key, [2] algorithm identifier coding
    byte[][] keyMat = Crypto.symmetricEncrypt(asByte, cipherName, keyLength);

    this.encryptedContent = new Vector();
    // The ciphertext is added as a single chunk.
    this.encryptedContent.addElement( keyMat[0]);

    // Only encrypt() sets the key. An instance filled by decode() keeps it null.
    this.encryptionKey = keyMat[1];
    BER ecaBER = BER.parse( keyMat[2]);
    // Crypto picks the actual algorithm parameters, so the identifier is taken from its output and
    // not built from cipherName.
    this.contentEncryptionAlgorithm = new AlgorithmIdentifier(ecaBER);
  }

// Aux Methods follow

/**
 * Returns the concatenated encrypted contents kept in the collection
 * of byte arrays.
 *
 * @return byte array  the contents of the collection
 */
  public byte[] getEncryptedContent() {
    // Null when there is no encrypted content.
    return ContentInfo.assembleByteArray(encryptedContent);
  }

/**
 * Returns the encryption key used for the encrypted content in this
 * EncryptedContentInfo, or null if this instance was populated
 * strictly by a decode method call.
 *
 * @return null or byte array
 */
  public byte[] getEncryptionKey() {
    return encryptionKey;
  }

/**
 * Provides English descriptions of the contents of this instance.
 * <p>
 * Delegates directly to the indent version of this method.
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

   // Two spaces per level, so indO2 1 gives 2 spaces.
   char[] s = new char[indO2+indO2];
   for (int j=0; j<indO2+indO2; j++){ s[j]=' '; }
   String ind = new String(s);
   StringBuffer sb = new StringBuffer();
   String newLine = System.getProperty("line.separator");
   sb.append( ind ).append( "EncryptedContentInfo: {" ).append( newLine );

    // Identify content type
    sb.append( ind ).append( "  contentType: ");
    String nameCT = (String) ContentInfo.id2name.get( contentType );
    if(nameCT == null) nameCT = contentType;
    sb.append( nameCT ).append( newLine );

    // contentEncryptionAlgorithm must be set before printing.
    sb.append( contentEncryptionAlgorithm.toString( indO2+1 ) );

    if(encryptedContent != null) {
      sb.append( ind ).append( "  encryptedContent: " ).append( newLine );
      for(int i=0; i<encryptedContent.size(); i++){
        sb.append( ind ).append( "    ");
        // Only each chunk's length is printed, never its octets.
        sb.append(((byte[]) encryptedContent.elementAt(i)).length);
        sb.append(" bytes (OCTET STRING)").append( newLine );
      }
    }
    sb.append( ind ).append( "}" ).append( newLine );
    String toReturn = sb.toString();
    return toReturn;
  }

}
