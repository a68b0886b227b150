package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An encapsulation of ASN.1 type <code>ContentInfo</code> from
 * <p>
 * "<i>PKCS #7: Cryptographic Message Syntax Standard</i>."
 * <p>
 * Implements ASN.1 type (in Java encoding):
 * <br><blockquote><code><tt>
 * ContentInfo ::= SEQUENCE {
 * <br>   contentType ContentType, // ::= ObjectIdentifier
 * <br>   content          [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL
 * <br>}
 * </tt></code></blockquote>
 * <p>
 * @see BER
 */
public class ContentInfo implements Cloneable {
  private static final String cp = "JKIX, copyright, 1998, Example Corp";

/**
 * A convenience list of content type Object Identifiers to names
 */
  public final static Hashtable id2name = ContentInfo.mapId2Name();

  // Protected member variable
  protected String contentType  = null;
  /**
   * Holds the value inside the [0] EXPLICIT wrapper, never the wrapper itself. decode() strips the
   * tag and encode() adds it back.
   */
  protected BER    content      = null;

/**
 * Constructs an instance of this class.
 * No values are assigned.
 * Call decode() method to initialize this instance with
 * a PDU from a BER input, or assign values to subfields.
 */
  public ContentInfo() {
  }

/**
 * Constructs an instance of this class.
 *
 * @throws  CodingException if an issue while parsing the argument is raised
 * @throws  IllegalArgumentException if the argument is null
 */
  public ContentInfo(BER ber) throws CodingException {
    if(ber == null) {
      throw new IllegalArgumentException("Null argument");
    }
    decode(ber);
  }

/**
 * Constructs an instance of this class.
 *
 * @exception CodingException
 *              On a BER coding error.
 * @exception IOException
 *              On I/O error.
 * @exception IllegalArgumentException
 *              On a null argument
 */
  public ContentInfo(InputStream in)
                       throws CodingException, IOException {
    if(in == null) {
      throw new IllegalArgumentException("Null argument");
    }
    decode(in);
  }

/**
 * Constructs an instance of this class.
 * <p>
 * The argument is used initialize the <code>contentType</code> field.
 *
 * @throws  IllegalArgumentException on a null argument.
 */
  public ContentInfo(String contentType) throws CodingException {
    super();
    if(contentType == null) {
      throw new IllegalArgumentException("Null arguments");
    }
    this.contentType = contentType;
  }

/**
 * Constructs an instance of this class, provided an
 * Object Identifier representation as a String and an
 * arbitrary BER representation of values that must be in accord
 * with the contentType.
 * <p>
 * This constructor is useful for constructing an instance of
 * this class from values not in a BER form already.
 *
 * @throws  IllegalArgumentException on a null argument.
 * @see BER
 */
  public ContentInfo(String contentType, BER content) {
    super();
    if((contentType == null) || (content == null)) {
      throw new IllegalArgumentException("Null arguments");
    }
    this.contentType = contentType;
    this.content     = content;
  }

/**
 * Constructs an instance of this class from a content type id string
 * and the raw bytes of the content, which are wrapped in an OCTET STRING.
 * <p>
 * For example:
<blockquote><code><tt><pre>
  ContentInfo callee = new ContentInfo();
  BER value = ...;
  callee.decode(value);
 .
 . // other processing, copying value, etc.
 .
  byte[] byteRep = callee.getContent();
  ContentInfo caller = new ContentInfo(callee.getContentType(), byteRep);
</pre></tt></code></blockquote>
 * <p>
 * Note: this constructor only handles
 *       1.2.840.113549.1.7.<b>1</b>, Data
 *
 * @throws CodingException on a BER coding error.
 * @throws IllegalArgumentException on a null argument or a content type
 *         other than Data.
 */
  public ContentInfo(String contentType, byte[] content)
                         throws CodingException {
    super();
    if((contentType == null) || (content == null)) {
      throw new IllegalArgumentException("Null arguments");
    }
    // Checks
    if( ! contentType.equals("1.2.840.113549.1.7.1")) {
      throw new IllegalArgumentException("Content type has to be Data");
    }
    // Assigns
    this.contentType = contentType;
    this.content     = BER.newOctetString(content);
  }

/**
 * Constructs the instance from a byte array.
 */
  public ContentInfo(byte[] berBS) throws CodingException, IOException {
    // The bytes are parsed through BER.parse(). A null array throws NullPointerException from
    // ByteArrayInputStream, not the IllegalArgumentException of the stream constructor.
    this(new ByteArrayInputStream(berBS));
  }

/**
 * Utility function good for binary arrays such as produced by
 * <code>getContents()</code>.
 *
 * @param in  list of byte arrays
 * @return a byte array that contains all that was in the Vector
 */
  public static byte[] assembleByteArray(Vector in) {
    // A null Vector gives null and an empty one gives a zero-length array. Every element must be a
    // byte[], and a null element throws NullPointerException.
    if(in == null) return null;
    int sum = 0;
    for(int i = 0; i < in.size(); i++) {
      byte[] b = (byte[]) in.elementAt(i);
      sum += b.length;
    }
    // The first pass sizes the result and the second copies into it. For example, chunks of 3 and
    // 5 bytes give 8 bytes, with the second chunk starting at offset 3.
    byte[] out = new byte[sum];
    int accumulatedOffset = 0;
    for(int i = 0; i < in.size(); i++) {
      byte[] b = (byte[]) in.elementAt(i);
      System.arraycopy(b, 0, out, accumulatedOffset, b.length);
      accumulatedOffset += b.length;
    }
    return out;
  }

/**
 * Implements the method that replies with a copy of this instance.
 */
  public synchronized Object clone() {
    try {
      ContentInfo x = (ContentInfo) super.clone();
      // super.clone() copies only references, so the type string and the content BER are replaced
      // with their own copies.
      x.contentType = new String(this.contentType);
      if(this.content != null) {
        x.content = (BER) this.content.clone();
      }
      return x;
    } catch(CloneNotSupportedException ex) {
      // Unreachable in practice because this class implements Cloneable.
      throw new InternalError();
    }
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
    // contentType
    BER contentTypeBER = (BER) ber.berObjs.elementAt(0);
    // OBJECT IDENTIFIER
    contentTypeBER.assert_(BER.OBJECT_IDENTIFIER);
    // Element 0 of the SEQUENCE must be the OBJECT IDENTIFIER.
    contentType = contentTypeBER.getObjectIdentifier();

    // Content is OPTIONAL, so a SEQUENCE holding only the type returns here without touching
    // content.
    if(ber.berObjs.size() == 1) return;

    // The rest must be - if anything - tagged content
    if(ber.berObjs.size() > 2) {
      // At most two elements are accepted: the type and one tagged content.
      throw(new CodingException("Extra trailing data in this ContentInfo"));
    }

    // Context-specific class (2), tag 0 and constructed form together mark the [0] EXPLICIT
    // wrapper. Only its first inner element is kept as content.
    BER contentBER = (BER) ber.berObjs.elementAt(1);
    // Handle "rest" as EXPLICITly tagged content (context specific class)
    if((contentBER.getTagClass() == BER.CONTEXT)
       && (contentBER.getTagID() == 0x00)
       && (contentBER.isConstructed())) {
      // Manual explicit tag rote
      content = (BER) contentBER.berObjs.elementAt(0);
    } else {
      // A primitive element or any other tag is rejected, not treated as untagged content.
      throw(new CodingException("Content should have [0] EXPLICIT tag"));
    }
  }
/**
 * Populates the instance from a BER input.
 *
 * @param in the InputStream to decode from
 * @exception CodingException
 */
  public void decode(InputStream in)
                       throws CodingException, IOException {
    BER ber = BER.parse(in);
    decode(ber);
  }

/**
 * Decrypts this ContentInfo
 *
 * @param in cert  the recipient certificate
 * @param in key   the private key of the recipient
 * @return true if decrypted
 *
 * @throws CodingException
 * @throws KeyException
 * @throws CipherException
 * @throws NoSuchAlgorithmException
 */
  public boolean decrypt(Certificate cert, PrivateKey key)
                     throws CodingException, KeyException,
                            NoSuchAlgorithmException, CipherException {
    // content must hold an EnvelopedData coding. Failures surface as exceptions, so this method
    // only ever returns true.
    EnvelopedData envelope = new EnvelopedData(this.content);

    ContentInfo plain = envelope.decryptContent(key, cert);

    // Both fields are taken from the decrypted ContentInfo, so this instance now describes the
    // inner content and not the envelope.
    contentType = plain.contentType;
    content     = plain.content;

    return true;
  }

/**
 * Generates a BER coding for this instance.
 *
 * @exception CodingException
 */
  public BER encode() throws CodingException {
    // contentType is required. content is optional and is left out of the SEQUENCE when null.
    if(contentType == null) {
      throw new CodingException("No values to encode for this ContentInfo.");
    }

    // SEQUENCE
    BER ber = new BER(BER.SEQUENCE);

    // contentType
    ber.add(BER.newObjectIdentifier(contentType));
    // content
    if(content != null) {
      // Adds back the [0] EXPLICIT tag that decode() removes.
      ber.add(content.makeExplicit(0));
    }

    return ber;
  }

/**
 * Generates a BER coding for this instance and
 * sends that coding to an OutputStream.
 *
 * @exception CodingException
 *              On BER coding error.
 * @exception IOException
 *              On I/O error.
 */
  public void encode(OutputStream out)
                       throws CodingException, IOException {
    encode().write(out);
  }

/**
 * Encrypts the information within this ContentInfo.
 *
 * @param in  cipherName    the JCE cipher algorithm name
 * @param in  keyLength     the cipherKey length in bits
 * @param in  recipientCert the recipient's cert
 * @return true if all parts of this ContentInfo now encrypted,
 *         else false if a coding error or a null pointer is caught
 *
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws CipherException
 */
  public boolean encrypt(String cipherName, int keyLength,
                         Certificate recipientCert)
                     throws KeyException, NoSuchAlgorithmException,
                            CipherException {

    try {
      EnvelopedData envelope = new EnvelopedData();
      // encryptContent reads this instance, so it must run before contentType and content are
      // overwritten below.
      envelope.encryptContent(this, cipherName, keyLength);
      envelope.addRecipient(recipientCert);

      // The instance becomes EnvelopedData wrapping the previous type and content.
      this.contentType = "1.2.840.113549.1.7.3";
      this.content = envelope.encode();

    } catch(CodingException ex) {
      ex.printStackTrace();
      return false;
    } catch(NullPointerException ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

/**
 * Encrypts the information within this ContentInfo.
 *
 * @param in  recipientCerts the recipients' certs
 * @param in  cipherName     the JCE cipher algorithm name
 * @param in  keyLength      the cipherKey length in bits
 * @return true if all parts of this ContentInfo now encrypted,
 *         else false if a coding error or a null pointer is caught
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws CipherException
 */
  public boolean encrypt(Vector recipientCerts,
                         String cipherName, int keyLength)
                     throws CodingException, KeyException,
                            NoSuchAlgorithmException, CipherException {

    // Same steps as the single-recipient form, but failures return false without printing a stack
    // trace.
    try {
      EnvelopedData envelope = new EnvelopedData();
      envelope.encryptContent(this, cipherName, keyLength);
      envelope.addRecipients(recipientCerts);

      this.contentType = "1.2.840.113549.1.7.3";
      this.content = envelope.encode();

    } catch(CodingException ex) {
      return false;
    } catch(NullPointerException ex) {
      return false;
    }

    return true;
  }

/**
 * Returns the content octets: the value of the OCTET STRING if the
 * content is one, else the content coding with its tag and length
 * header stripped.
 *
 * @return the content bytes, or null if there is no content
 * @throws CodingException
 */
  public byte[] getContent() throws CodingException {
    // No content gives null, not an empty array.
    if(content == null) return null;

    try {
      // OCTET STRING
      content.assert_(4);
      // An OCTET STRING gives its value octets. Any other type falls through to the header
      // stripping below.
      return content.getOctetString();
    } catch(CodingException ex) {
      // Manual rote: strip the tag and length octets
      byte[] contentBytes = content.toByteArray();
      int versionLength;
      // Testing the high bit of the length octet: clear means short form. A negative byte
      // sign-extends and so counts as long form.
      if((contentBytes[1] & ~0x7f) == 0) {
        // Note: <= 127 length values encode as themselves
        // because they have their MSb set to zero
        versionLength      = 1;
      } else { // Multi byte form
        // Length octet plus the number of following length octets
        versionLength      = 1 + (contentBytes[1] & 0x7f);
      }
      // Short form: 30 05 ... has versionLength 1, so the result starts at offset 2. Long form: 30
      // 82 01 00 ... gives 0x82 & 0x7f = 2, versionLength 3, and offset 4.
      byte[] theContent = new byte[contentBytes.length - versionLength - 1];
      int contentOffset = versionLength + 1;
      System.arraycopy(contentBytes, contentOffset, theContent, 0, theContent.length);
      return theContent;
    }
  }

/**
 * Returns a copy of the content of this instance, as a BER
 */
  public BER getContentBER() {
    // Returns content.clone() and never the held BER object.
    if(content == null) return null;

    return (BER) this.content.clone();
  }

/**
 * Returns the Content Type of this instance, as a String.
 */
  public String getContentType() {
    return contentType;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.1:  Data
 */
  public boolean isData() {
    // All is* checks call equals on contentType, so they throw NullPointerException while it is
    // unset.
    if(contentType.equals("1.2.840.113549.1.7.1")) return true;
    return false;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.5:  DigestedData
 */
  public boolean isDigestedData() {
    if(contentType.equals("1.2.840.113549.1.7.5")) return true;
    return false;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.6: EncryptedData
 */
  public boolean isEncryptedData() {
    if(contentType.equals("1.2.840.113549.1.7.6")) return true;
    return false;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.3: EnvelopedData
 */
  public boolean isEnvelopedData() {
    if(contentType.equals("1.2.840.113549.1.7.3")) return true;
    return false;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.4: SignedAndEnvelopedData
 */
  public boolean isSignedAndEnvelopedData() {
    if(contentType.equals("1.2.840.113549.1.7.4")) return true;
    return false;
  }

/**
 * Identifies this content as 1.2.840.113549.1.7.2: SignedData
 */
  public boolean isSignedData() {
    if(contentType.equals("1.2.840.113549.1.7.2")) return true;
    return false;
  }

/**
 * A convenience initializer from class private context
 */
  static Hashtable mapId2Name() {
    // Only the six PKCS #7 content types are named. toString() falls back to the raw OID string
    // for any other type.
    Hashtable id2name = new Hashtable();

    id2name.put("1.2.840.113549.1.7.1", "Data");
    id2name.put("1.2.840.113549.1.7.2", "SignedData");
    id2name.put("1.2.840.113549.1.7.3", "EnvelopedData");
    id2name.put("1.2.840.113549.1.7.4", "SignedAndEnvelopedData");
    id2name.put("1.2.840.113549.1.7.5", "DigestedData");
    id2name.put("1.2.840.113549.1.7.6", "EncryptedData");

    return id2name;
  }

/**
 * Signs and envelopes the contents of this ContentInfo.
 *
 * @param in cipherName     the JCE cipher algo name to use to encrypt with
 * @param in keyLength      the key length, in bits
 * @param in recipientCert  the certificate to use to encrypt the cipher key
 * @param in signerCert     the certificate to assure identity
 * @param in Key            the private key of the signer
 * @param in digestAlgoName to use in generating the med. digest
 *
 * @return true if all parts of this ContentInfo now sealed,
 *         else false if a null pointer is caught
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 * @throws CipherException
 */
  public boolean seal(String cipherName, int keyLength,
                      Certificate recipientCert,
                      Certificate signerCert, PrivateKey Key,
                      String digestAlgoName)
                  throws CodingException, KeyException,
                         NoSuchAlgorithmException, SignatureException,
                         CipherException {
    try {
      // Signing comes first and encrypting second, so the envelope holds a SignedData ContentInfo.
      // unseal() undoes this in the reverse order.
      SignedData signature = new SignedData(this);
      signature.addSigner(signerCert, Key, digestAlgoName);

      // 2nd level ContentInfo - to envelope
      ContentInfo signedInfo =
        new ContentInfo("1.2.840.113549.1.7.2", signature.encode());

      // Envelope - a ContentInfo, encrypted
      EnvelopedData envelope = new EnvelopedData();
      envelope.encryptContent(signedInfo, cipherName, keyLength);
      envelope.addRecipient(recipientCert);

      // Enclosing - each overwrite calling object's content
      this.contentType = "1.2.840.113549.1.7.3";
      this.content     = envelope.encode();

    } catch(NullPointerException ex) {
      // Only a NullPointerException turns into false. Every other failure propagates as its
      // declared exception.
      System.err.println(ex);
      ex.printStackTrace();
      return false;
    }
    return true;
  }

/**
 * Signs the contents of this ContentInfo.
 *
 * @param in Cert       the certifcate to use
 * @param in Key        the key to use
 * @param in algoDgstId to use in generating the med. digest
 *
 * @return true once this ContentInfo is signed
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 */
  public boolean sign(Certificate Cert, PrivateKey Key,
                      String algoDgstId)
                  throws CodingException, KeyException,
                         NoSuchAlgorithmException, SignatureException {
    // Delegates with no certificate chain and no signed attributes.
    return sign(Cert, Key, algoDgstId, null, null);
  }

/**
 * Signs the contents of this ContentInfo.
 *
 * @param in Cert       the certifcate to use
 * @param in Key        the key to use
 * @param in algoDgstId to use in generating the med. digest
 * @param in certChain  of certificates
 *
 * @return true once this ContentInfo is signed
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 */
  public boolean sign(Certificate Cert, PrivateKey Key,
                      String algoDgstId, Vector certChain)
                  throws CodingException, KeyException,
                         NoSuchAlgorithmException, SignatureException {
    // Delegates with no signed attributes.
    return sign(Cert, Key, algoDgstId, certChain, null);
  }

/**
 * Signs the contents of this ContentInfo.
 *
 * @param in Cert       the certifcate to use
 * @param in Key        the key to use
 * @param in algoDgstId to use in generating the med. digest
 * @param in certChain  of certificates
 * @param in sgndAttrs  vector of signed attributes
 *
 * @return true once this ContentInfo is signed
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 */
  public boolean sign(Certificate Cert, PrivateKey Key,
                      String algoDgstId,
                      Vector certChain, Vector sgndAttrs)
                  throws CodingException, KeyException,
                         NoSuchAlgorithmException, SignatureException {

    // The SignedData is built from this instance before its fields are replaced at the end.
    SignedData sd = new SignedData(this);

    // The chain is optional. The presence of sgndAttrs selects which addSigner overload is used.
    if(certChain != null) sd.addCertificates(certChain);
    if(sgndAttrs != null)  {
      sd.addSigner(Cert, Key, algoDgstId, sgndAttrs);
    } else {
      sd.addSigner(Cert, Key, algoDgstId);
    }

    // The instance becomes SignedData wrapping its previous type and content. Errors come as
    // exceptions, so the result is always true.
    this.contentType = "1.2.840.113549.1.7.2";
    this.content     = sd.encode();

    return true;
  }

/**
 * Signs the contents of this ContentInfo.
 * The information about the signer(s) is taken from the vectors.
 * The number of elements of the vectors must be the same, but differ in
 * content type.
 *
 * @param in Certs       a vector of certifcates to use
 * @param in Keys        a vector of keys to use
 * @param in algoDgstId  to use in generating the med. digest
 *
 * @return true if all parts of this ContentInfo now signed, but never false
 *
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 */
  public boolean sign(Vector Certs, Vector Keys, String algoDgstId)
                  throws CodingException, KeyException,
                         NoSuchAlgorithmException, SignatureException {

    // The two Vectors go in unchecked. Pairing certificates with keys is left to addSigners.
    SignedData sd = new SignedData(this);

    // Let's trust our caller
    sd.addSigners(Certs, Keys, algoDgstId);

    this.contentType = "1.2.840.113549.1.7.2";
    this.content     = sd.encode();

    return true;
  }

  public String toString() {
    return toString(0);
  }

  /**
   * Indents two spaces per level, so offset 2 gives 4 spaces. The content is decoded by type only
   * in order to print it.
   */
  public String toString(int offset) {

    String newLine = System.getProperty("line.separator");
    StringBuffer space = new StringBuffer();
    for(int i = 0; i < offset; i++) {
      space.append("  ");
    }

    StringBuffer toReturn = new StringBuffer();

    toReturn.append(space).append("ContentInfo: {").append(newLine);
    // contentType must be set, because Hashtable rejects a null key. An unknown OID prints as
    // itself.
    String namedType = (String) ContentInfo.id2name.get(contentType);
    if(namedType == null) namedType = contentType;
    toReturn.append(space).append("  contentType: ").append(namedType);
    toReturn.append(newLine);
    if(content == null) {
      toReturn.append(space).append("}").append(newLine);
      return toReturn.toString();
    }
    try {
      if(isData()) {
        toReturn.append("  Data content: ");
        toReturn.append(content.toString(offset + 1));
      } else if(isSignedData()) {
        SignedData data = new SignedData(content);
        toReturn.append(data.toString(offset + 1));
      } else if(isEnvelopedData()) {
        EnvelopedData envelopedData = new EnvelopedData(content);
        toReturn.append(envelopedData.toString(offset + 1));
      } else if(isSignedAndEnvelopedData()) {
        SignedAndEnvelopedData signedAndEnvelopedData =
                                   new SignedAndEnvelopedData(content);
        toReturn.append(signedAndEnvelopedData.toString(offset + 1));
      } else if(isEncryptedData()) {
        EncryptedData encryptedData = new EncryptedData(content);
        toReturn.append(encryptedData.toString(offset + 1));
      } else if(isDigestedData()) {
        DigestedData digestedData = new DigestedData(content);
        toReturn.append(digestedData.toString(offset + 1));
      } else {
        toReturn.append("  Unknown content: ");
        toReturn.append(content.toString(offset + 1));
      }
    } catch(CodingException ex) {
      // On a decoding failure the stack trace is printed and the closing brace is still appended.
      ex.printStackTrace();
    }
    toReturn.append(space).append("}").append(newLine);

    return toReturn.toString();
  }

/**
 * Decrypts and verifies the contents of this ContentInfo.
 *
 * @param in recCert  the certificate of the recipient
 * @param in recKey   the key of the recipient
 * @param in sgnCert  the certificate of the signer
 *
 * @return true if all parts of this ContentInfo now unsealed,
 *         else false if the signature does not verify
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws CodingException
 * @throws SignatureException
 * @throws CipherException
 */
  public boolean unseal(Certificate recCert, PrivateKey recKey,
                        Certificate sgnCert)
                     throws KeyException, NoSuchAlgorithmException,
                            CodingException, SignatureException,
                            CipherException {
    // The envelope layer is optional. Without it, the signature check runs on this instance
    // directly.
    ContentInfo innerContent = null;

    // Optional
    if("1.2.840.113549.1.7.3".equals(contentType)) {
      EnvelopedData ed = new EnvelopedData(content);
      innerContent = ed.decryptContent(recKey, recCert);
    } else {
      innerContent = this;
    }

    if("1.2.840.113549.1.7.2".equals( innerContent.contentType)) {
      // The signed data is normally the SignedData SEQUENCE itself. An OCTET STRING value is
      // parsed again into a BER before SignedData decodes it.
      BER signedBER = innerContent.content;
      if((signedBER.getTagClass() == 0) && (signedBER.getTagID() == 4)) {
        signedBER = BER.parse( signedBER.getOctetString() );
      }
      SignedData signature = new SignedData( signedBER );
      if( signature.verify( sgnCert )) {
        // Fields change only after a successful verification. A failed one returns false and
        // leaves this instance untouched, even when it was decrypted above.
        this.contentType = signature.contentInfo.contentType;
        this.content     = signature.contentInfo.content;
        return true;
      } else {
        return false;
      }
    }
    // Else
    this.contentType = innerContent.contentType;
    this.content     = innerContent.content;

    return true;
  }

/**
 * Verifies that this instance of a content, such as from verify,
 * is signed correctly.
 *
 * @param Cert certifcate to use to verify the signature
 *
 * @return true if the signature is properly signed, else false
 * @throws CodingException
 * @throws KeyException
 * @throws NoSuchAlgorithmException
 * @throws SignatureException
 */
  public boolean verify(Certificate Cert)
                    throws CodingException, KeyException,
                           NoSuchAlgorithmException,
                           SignatureException {
    // content must be a SignedData coding. On success the instance is replaced by the signed inner
    // content, so a second call works on that inner content.
    SignedData signature = new SignedData(content);
    if( signature.verify( Cert )) {

      this.contentType = signature.contentInfo.contentType;
      this.content     = signature.contentInfo.content;

      return true;
    } else {
      return false;
    }
  }

}
