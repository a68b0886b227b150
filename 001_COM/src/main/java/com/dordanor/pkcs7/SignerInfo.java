package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/** SignerInfo is an PKCS#7 signer information object.
 *  The following is a part of the PKCS#7 specification:
 *<pre>
 *SignerInfo ::= SEQUENCE {
 *    version                   Version,
 *    issuerAndSerialNumber     IssuerAndSerialNumber,
 *    digestAlgorithm           DigestAlgorithmIdentifier,
 *    authenticatedAttributes   [0] IMPLICIT Attributes OPTIONAL,
 *    digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
 *    encryptedDigest           EncryptedDigest,
 *    unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL
 *}
 *</pre>
 *According to the specification, the authenticatedAttributes must include 
 *content-type and content-digest if it exists. However, we relaxed this
 *constraint and do not check it.
 *<p>
 *In the DER encoding of authenticatedAttributes, re-setting the implicit
 *tag is necessary and it is also required that the SET in the 
 *authenticatedAttribute must be sorted. In the signing process and 
 *verification process, we also require that both signer and verifier perform
 *the re-encoding with these sorting and with re-setting the implicit tag.
 *<p>
 *Remember we generalized the signing algorithm from its default MD5 with RSA
 *into a scheme that can handle other digest algorithms and/or encryption
 *algorithms. However, for the purpose of compatible with RSA Security, MIME,
 *or any other, it is meaningful only for message digest algorithms to be
 * MD5  : 1.2.840.113549.2.5
 * SHA-1: 1.3.14.3.2.26
 *and encryption algorithms to be RSA
 *2.5.8.1.1: rsa (RSA Public Key cryptography)
 *1.2.840.113549.1.1.1: rsa (rsaEncryption)
 *1.2.840.113549.1.1.2: md2WithRsaEncryption
 *1.2.840.113549.1.1.3: md4WithRsaEncryption
 *1.2.840.113549.1.1.4: md5WithRsaEncryption
 *1.2.840.113549.1.1.5: sha-1WithRsaEncryption
 */
public class SignerInfo {
  
  private final static String cp = "JKIX, copyright, 1998, Example Labs";

  /** syntax version number */
  public BigInteger version = null;

  /* Locates the signer's certificate */
  public IssuerAndSerialNumber issuerAndSerialNumber = null;

  /* identifies the algorithm with the message digest */
  public AlgorithmIdentifier digestAlgorithm = null;

  /* optional authenticated attributes */
  public java.util.Vector authenticatedAttributes = null;

  /* a digest encryption algorithm identifier */
  public AlgorithmIdentifier digestEncryptionAlgorithm = null;

  /* encrypted digest */
  public byte[] encryptedDigest = null;

  /* optional unauthenticated attributes */
  public java.util.Vector unauthenticatedAttributes = null;
  
/* parsedIn is for SET sorting. If it is true, then it is parsed into the object.
 * The order has already been sorted when DER encoding.
 */
  private boolean parsedIn = false;
  
  private boolean debug = false;
  
/*******************************************************************
 * Constructors
 ******************************************************************/  

  /** Constructs a null object */
  public SignerInfo() {
  }

/* Constructs a signer info from the DER encoding 'target' */
  public SignerInfo(BER target) throws CodingException {
    decode(target);
  }

/* Constructs a signer info from certificate 'signerCert'.*/
  public SignerInfo(Certificate signerCert) {
    issuerAndSerialNumber
    = new IssuerAndSerialNumber(signerCert.getIssuerName(),
                                signerCert.getSerialNumber());
  }

/* Constructs a signer info for signer's certificate 'signerCert' and
 * his digest and encryption algorithm 'digestEncryptionAlgorithmName'.
 */
  public SignerInfo(Certificate signerCert,
                    ContentInfo contentInfo,
                    String digestEncryptionAlgorithmName,
                    PrivateKey signerKey)
    throws CodingException,
           KeyException,
           NoSuchAlgorithmException,
           SignatureException {
    this(signerCert);
    sign(contentInfo,
         digestEncryptionAlgorithmName,
         signerKey);
  }

/* Constructs a signer info for signer's certificate 'signerCert' and
 * his digest and digset encryption algorithm 'digestEncryptionAlgorithmName',
 * the authenticated attribute 'attrs' for the signer info.
 */
  public SignerInfo(Certificate signerCert,
                    ContentInfo contentInfo,
                    String digestEncryptionAlgorithmName,
                    PrivateKey signerKey,
                    Vector attrs)
    throws CodingException,
           KeyException,
           NoSuchAlgorithmException,
           SignatureException {
    this(signerCert);
    authenticatedAttributes = attrs;
    sign(contentInfo,
         digestEncryptionAlgorithmName,
         signerKey);
  }

/*******************************************************************
 * object methods
 ******************************************************************/  

/** Returns a DER encoding of this attributes.
 */
  BER DERencodeAuthenticatedAttributes() throws CodingException {
    BER target = new BER(17); // SET
    for (int i=0; i<authenticatedAttributes.size(); i++) {
      Attribute a = (Attribute)authenticatedAttributes.elementAt(i);
      target.add(a.encode());
    }
    if (!parsedIn) {
      target.sortForSetOf();
    }
    return target;
  }
  
/** Decodes the DER encoding 'target' into this signer info.
 *@param target The encoded signer info.
 */
  public void decode(BER target) throws CodingException {
    parsedIn = true;
    if (debug) System.out.println("Parsed in SignerInfo");
    // SignerInfo
    target.assert_(BER.SEQUENCE); // SEQUENCE
    Enumeration berObjs = target.berObjs.elements();

    // Version
    BER berObj = (BER)berObjs.nextElement();
    berObj.assert_(2); // INTEGER
    version = new BigInteger(berObj.data);

    // IssuerAndSerialNumber
    berObj = (BER)berObjs.nextElement();
    issuerAndSerialNumber = new IssuerAndSerialNumber(berObj);

    // AlgorithmIdentifier, digestAlgorithm
    berObj = (BER)berObjs.nextElement();
    digestAlgorithm = new com.dordanor.x509.AlgorithmIdentifier(berObj);
    // sha-1WithRsaEncryption given as digest algorithm is read as SHA-1
    if (digestAlgorithm.getOID().equals("1.2.840.113549.1.1.5")) {
        digestAlgorithm = new AlgorithmIdentifier("SHA-1");
    }

    // optional authenticateAttributes, context-specific [0]
    berObj = (BER)berObjs.nextElement();
    if ( berObj != null
         && berObj.getTagClass() == BER.CONTEXT
         && berObj.getTagID() == 0) {
    authenticatedAttributes = new Vector();
      for (int i=0; i<berObj.berObjs.size(); i++) {
        authenticatedAttributes.addElement(new Attribute((BER)berObj.berObjs.elementAt(i)));
      }
      berObj = (BER)berObjs.nextElement();
    }

    // AlgorithmIdentifier, digestEncryptionAlgorithm
    digestEncryptionAlgorithm = new com.dordanor.x509.AlgorithmIdentifier(berObj);

    // encryptedDigest
    berObj = (BER)berObjs.nextElement();
    berObj.assert_(4); // OCTET STRING
    encryptedDigest = berObj.data;

    // optional unauthenticateAttributes
    try {
      berObj = (BER)berObjs.nextElement();
    }
    catch (NoSuchElementException nsee) {
      return;
    }
    
    if ( berObj != null
         && berObj.getTagClass() == BER.CONTEXT
         && berObj.getTagID() == 1) {
    unauthenticatedAttributes = new Vector();
      for (int i=0; i<berObj.berObjs.size(); i++) {
        unauthenticatedAttributes.addElement(new Attribute((BER)berObj.berObjs.elementAt(i)));
      }
    }

  }

/** Returns the DER encoding of this signer information.
 */
  public BER encode() throws CodingException {
    // SignerInfo
    BER target = new BER(BER.SEQUENCE); // SEQUENCE

    // version
    if (version == null) {
      version = BigInteger.valueOf(1);
    }
    target.add(BER.newInteger(version));

    // issuerAndSerialNumber
    target.add(issuerAndSerialNumber.encode());

    // digestAlgorithm
    target.add(digestAlgorithm.encode());

    // optional authenticatedAttributes (context-specific, constructed)
    if (authenticatedAttributes != null) {
      BER authenticatedAttributeEncodings = new BER(BER.CONTEXT, true, 0);
      for (int i=0; i<authenticatedAttributes.size(); i++) {
        Attribute attribute = (Attribute)authenticatedAttributes.elementAt(i);
        authenticatedAttributeEncodings.add(attribute.encode());
      }
      if (!parsedIn) authenticatedAttributeEncodings.sortForSetOf(); // for SET
      target.add(authenticatedAttributeEncodings);
    }

    // encryptDigestAlgorithm
    target.add(digestEncryptionAlgorithm.encode());

    // encryptedDigest
    target.add(BER.newOctetString(encryptedDigest));

    // unauthenticatedAttributes (context-specific, constructed)
    if (unauthenticatedAttributes != null) {
      BER unauthenticatedAttributeEncodings = new BER(BER.CONTEXT, true, 1);
      for (int i=0; i<unauthenticatedAttributes.size(); i++) {
        Attribute attribute = (Attribute)unauthenticatedAttributes.elementAt(i);
        unauthenticatedAttributeEncodings.add(attribute.encode());
      }
      if (!parsedIn) unauthenticatedAttributeEncodings.sortForSetOf();
      target.add(unauthenticatedAttributeEncodings);
    }

    return target;
  }

/** Returns the authenticated attributes. */
  public Vector getAuthenticatedAttributes() { return authenticatedAttributes; }

/** Return the content for signing or verifying. If there
 * is no authenticatedAttributes, then return the contents of the 'contentInfo'
 * Otherwise, return the DER encoding of the authenticated attributes.
 *@param contentInfo The possible content to be authenticated.
 */
  public byte[] getToBeSigned(ContentInfo contentInfo)
    throws CodingException {
    if (authenticatedAttributes == null) {
      return contentInfo.getContent();
    } else {
      if (debug) System.out.println("Re-setting the implicit tag for authenticated attributes");
      return DERencodeAuthenticatedAttributes().toByteArray();
    }
  }

/** Returns true iff the issuer and serial number of this signer info
 *  match those of 'signerCert'.
 *@param signerCert The signer's certificate.
 */
  public boolean identifies(Certificate signerCert) {
    if (!(issuerAndSerialNumber.issuer.equals(signerCert.getIssuerName()))) {
      return false;
    }
    if (!(issuerAndSerialNumber.serialNumber.equals(signerCert.getSerialNumber()))) {
      return false;
    }
    return true;
  }

/* Adds the content-type and content-digest attributes, using 'digest' on
 * the content in 'contentInfo', to the authenticated attributes.
 */
  void preDigest(ContentInfo contentInfo, MessageDigest digest)
    throws CodingException {
    digest.reset();
    byte[] rawMD = null;
    // take the digest of the content
    rawMD = digest.digest(contentInfo.getContent());

    // create a SET of attributes with the right order
    if (authenticatedAttributes == null) {
      authenticatedAttributes = new Vector();
    }
    // content-type attribute
    Attribute contentTypeAttribute
    = new Attribute("1.2.840.113549.1.9.3");
    contentTypeAttribute.addValue(BER.newObjectIdentifier(contentInfo.contentType));

    // message-digest attribute
    Attribute contentDigestAttribute
    = new Attribute("1.2.840.113549.1.9.4");
    contentDigestAttribute.addValue(BER.newOctetString(rawMD));

    authenticatedAttributes.addElement(contentTypeAttribute);
    authenticatedAttributes.addElement(contentDigestAttribute);

  }

  public void setDebug(boolean debugYN) { debug = debugYN; }

/** Signs the content 'contentInfo'. Notice that we should sign the authenticated
 *  attributes instead of contentInfo.content when the authenticated attribute
 *  exists. In other words, the content in this case is considered to be
 *  authenticated through that of the authenticated attributes.
 *@param contentInfo The content to be signed with this 'signerKey'.
 *@param digestEncryptionAlgorithmName e.g. "SHA/RSA" or "MD5/RSA"
 *@param signerKey The signer's private key.
 */
  public void sign(ContentInfo contentInfo,
                   String digestEncryptionAlgorithmName,
                   PrivateKey signerKey)
    throws CodingException,
           KeyException,
           NoSuchAlgorithmException,
           SignatureException {

    int slash = digestEncryptionAlgorithmName.indexOf("/");
    int moreSlash = digestEncryptionAlgorithmName.indexOf("/", slash+1);

    String digestName = digestEncryptionAlgorithmName.substring(0,slash);
    String encryptionName = null;

    if (moreSlash < 0) {
      encryptionName = digestEncryptionAlgorithmName.substring(slash+1);
    } else {
      encryptionName = digestEncryptionAlgorithmName.substring(slash+1,moreSlash);
    }

    // get digest algorithm
    digestAlgorithm = new com.dordanor.x509.AlgorithmIdentifier(digestName);
    digestEncryptionAlgorithm = new com.dordanor.x509.AlgorithmIdentifier(encryptionName);

    MessageDigest digester = MessageDigest.getInstance(digestAlgorithm.getName());
    preDigest(contentInfo, digester);

    // encrypt the encoding (contentInfo/authenticated attributes) with the
    // private key
    encryptedDigest = Crypto.sign(getToBeSigned(contentInfo),
                                digestEncryptionAlgorithmName,
                                signerKey);
  }

/** Returns the string representation of this signer information. */
  public String toString() { return toString(0); }

/** Returns the string representation of this signer information
 *  with indent depths 'numberOfIndents'.
 */
  public String toString(int numberOfIndents) {
    StringBuffer indents = new StringBuffer();
    for (int i=0; i<numberOfIndents; i++) indents.append("  ");
    String NL = System.getProperty("line.separator");
    StringBuffer target = new StringBuffer();

    target.append(indents).append(new StringBuffer("SignerInfo {").append(NL).toString());
    target.append(indents).append(new StringBuffer("  version: ").append(version).append(NL).toString());
    target.append(issuerAndSerialNumber.toString(numberOfIndents+1));
    target.append(digestAlgorithm.toString(numberOfIndents+1));

    if (authenticatedAttributes != null) {
      target.append(indents).append(new StringBuffer("  authenticatedAttributes {").append(NL).toString());
      for (int i=0; i<authenticatedAttributes.size();i++) {
        Attribute a = (Attribute)authenticatedAttributes.elementAt(i);
        target.append(a.toString(numberOfIndents+2));
      }
      target.append(indents).append(new StringBuffer("  }").append(NL).toString());
    }

    target.append(digestEncryptionAlgorithm.toString(numberOfIndents+1));

    target.append(indents).append(new StringBuffer("  encryptedDigest: length=").append(encryptedDigest.length).append(NL).toString());

    if (unauthenticatedAttributes != null) {
      target.append(indents).append(new StringBuffer("  unauthenticatedAttributes {").append(NL).toString());
      for (int i=0; i<unauthenticatedAttributes.size();i++) {
        Attribute a = (Attribute)unauthenticatedAttributes.elementAt(i);
        target.append(a.toString(numberOfIndents+2));
      }
      target.append(indents).append(new StringBuffer("  }").append(NL).toString());
    }
    target.append(indents).append("}\n");

    return target.toString();
  }

/** Verifies the signature.
 *@param contentInfo The signed contents.
 *@param signerCert The signer's certificate. We need this certificate
 *                  for its supposed public key.
 */
  public boolean verify(ContentInfo contentInfo,
                        Certificate signerCert)
    throws CodingException,
           KeyException,
           NoSuchAlgorithmException,
           SignatureException {

    if (!issuerAndSerialNumber.identifies(signerCert)) {
      if (debug) {
        System.out.println("cannot identify issuer and serial number");
        System.out.println("certificate: "+signerCert);
      }
      return false;
    }
    
    BER messageDigest = null;
    String digestAlgorithmName = digestAlgorithm.getName();

    if (authenticatedAttributes != null) {
      for (int i=0; i<authenticatedAttributes.size(); i++) {
        Attribute attribute = (Attribute)authenticatedAttributes.elementAt(i);
        // message-digest attribute
        if (attribute.getType().equals("1.2.840.113549.1.9.4")) {
          messageDigest = (BER)attribute.getValues().elementAt(0);
        }
      }

      if (messageDigest == null) {
        throw new CodingException("Incorrect encoding of authenticated attributes in SignerInfo.");
      }

      if (debug) System.out.println("Authenticated "+digestAlgorithmName+" digest:");
      if (debug) System.out.println(BER.toHexString(1,messageDigest.data));

      // verify the digest of the content
      MessageDigest digest = MessageDigest.getInstance(digestAlgorithmName);

      digest.reset();
      
      byte[] rawMD = null;
      
      // verify the digest of the contents
      rawMD = contentInfo.getContent();
      
      if (rawMD == null) {
        if (debug) System.out.println("no content to verify !");
        return false;
      }
      
      if (debug) System.out.println("Message content length = "+rawMD.length);

      // digest the contents 'rawMD'
      rawMD = digest.digest(rawMD);

      if (debug) System.out.println("Computed "+digestAlgorithmName+" digest:");
      if (debug) System.out.println(BER.toHexString(1,rawMD));

      // compare the computed digest with the authenticated one
      if (!MessageDigest.isEqual(rawMD, messageDigest.data)) {
        if (debug) System.out.println("MessageDigest on the content does not match with authenticated attributes");
        return false;
      }
    }

    String sigAlg = digestAlgorithmName+"/"+digestEncryptionAlgorithm.getName();
    
    if (debug) {
      System.out.println("SigAlg = "+sigAlg);
      System.out.println("Signer certificate: "+signerCert);
    }
    
    return Crypto.verify(getToBeSigned(contentInfo),
                       encryptedDigest,
                       sigAlg,
                       signerCert.getPublicKeyInfo());
  }


}
