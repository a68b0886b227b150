package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.CRL;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Vector;

/** SignedData represents the PKCS7 signed data object. 
 *
 */
public class SignedData {

  private final static String cp = "JKIX, copyright, 1998, Example Labs";
  
  /** The syntax version number */
  protected BigInteger version = null;
  
  /** A collection of digest algorithm identifiers */
  protected Vector digestAlgorithms = null;

  /** Content of the signature */
  protected ContentInfo contentInfo = null;

  /** This contains an optional certificate set in the encoding */
  protected Vector certificates = null;

  /** This contains an optional CRL set in the encoding */
  protected Vector crls = null;

  /** An collection of signer informations. */
  protected Vector signerInfos = null;
  
  private boolean debug = false;

/*******************************************************************
 * Constructor
 ******************************************************************/  
  
  /** Constructs a signed data from its BER encoding 'ber' */
  public SignedData(BER ber) throws CodingException {
    decode(ber);
  }

/* Constructs a signed data from a content info 'info'.
 */
  public SignedData(ContentInfo info) {
    contentInfo = (ContentInfo)info.clone();
  }

/* Constructs a signed data from a BER/DER encoded into an input stream 'ins'.
 */
  public SignedData(InputStream ins) throws CodingException, IOException {
    decode(BER.parse(ins));
  }  
  
  /** Constructs a signed data for a content in 'contentInfo'. 
   *@param contentInfo The content to be signed.
   *@param issuerCert The signer's certificate.
   *@param issuerKey The signer's private key.
   *@param digestEncryptionAlgorithmName e.g. "SHA/RSA".
   */
  public SignedData(ContentInfo contentInfo,
                    Certificate issuerCert,
                    java.security.PrivateKey issuerKey,
                    String digestEncryptionAlgorithmName)
    throws java.security.KeyException,
           java.security.SignatureException,
           CodingException,
           java.security.NoSuchAlgorithmException {
    this.contentInfo = contentInfo;
    this.addSigner(issuerCert,
                   issuerKey,
                   digestEncryptionAlgorithmName);
  }

/*******************************************************************
 * other methods
 ******************************************************************/

/** Adds vector of certificates 'certs' to this signed data.
 *@param certs A vector of certificates to be added.
 */
  public void addCertificates(Vector certs) {
    if (certs == null) return;
    if (certificates == null) {
      certificates = new Vector();
    }
    for (int i=0; i<certs.size(); i++) {
      certificates.addElement(certs.elementAt(i));
    }
  }

  /** Adds another signer to signer info. */
  public void addSigner(Certificate cert,
                        PrivateKey signerKey,
                        String digestEncryptionAlgorithmName)
    throws CodingException,
           KeyException,
           SignatureException,
           NoSuchAlgorithmException {
    this.addSigner(cert,signerKey,digestEncryptionAlgorithmName,null);
  }

/** Adds another signer to the signerInfos. Also add the signer's certificate
 *  if necessary.
 */
  public void addSigner(Certificate cert,
                        PrivateKey signerKey,
                        String digestEncryptionAlgorithmName,
                        Vector authenticatedAttributes)
    throws CodingException,
           KeyException,
           SignatureException,
           NoSuchAlgorithmException {
    if (signerInfos == null) {
      signerInfos = new Vector();
    }
    SignerInfo signerInfo = new SignerInfo(cert,
                                           contentInfo,
                                           digestEncryptionAlgorithmName,
                                           signerKey,
                                           authenticatedAttributes);
    signerInfos.addElement(signerInfo);
    if (digestAlgorithms == null) {
      digestAlgorithms = new Vector();
    }

    // add the signer's digest algorithm to the list
    digestAlgorithms.addElement(signerInfo.digestAlgorithm);

    // add to certificate
    if (certificates == null) {
      certificates = new Vector();
    }
    if (containsCert(cert) < 0) {
      certificates.addElement(cert);
    }
  }

  /** Adds multiple signers. */
  public void addSigners(Vector signerCerts,
                         Vector signerKeys,
                         String digestEncryptionName)
    throws KeyException,
           CodingException,
           SignatureException,
           NoSuchAlgorithmException {
    if (signerCerts == null || signerKeys == null) return;
    int length = signerCerts.size();
    if (length != signerKeys.size()) {
      throw new CodingException("Number of keys does not match number of certificates.");
    }
    for (int i=0; i<length; i++) {
      addSigner((Certificate)signerCerts.elementAt(i),
                (PrivateKey)signerKeys.elementAt(i),
                digestEncryptionName);
    }
  }

/* Returns the position of this certificate in the certificates array,
 * or -1 if it is not there.
 */
  private int containsCert(Certificate cert) {
    if (certificates == null) return -1;
    int numberOfCertificates = certificates.size();
    for (int i=0; i<numberOfCertificates; i++) {
      if (((Certificate)certificates.elementAt(i)).equals(cert)) return i;
    }
    return -1;
  }

  /** Decodes a BER to this signed data. */
  public void decode(BER ber) throws CodingException {
    ber.assert_(BER.SEQUENCE); // SEQUENCE
    Enumeration berObjs = ber.berObjs.elements();
    // version
    BER berObj = (BER)berObjs.nextElement();
    berObj.assert_(2); // INTEGER
    version = new BigInteger(berObj.data);
    // digestAlgorithms
    berObj = (BER)berObjs.nextElement();
    berObj.assert_(17); // SET
    digestAlgorithms = new Vector();
    for (int i=0; i<berObj.berObjs.size(); i++) {
      BER algid = (BER)berObj.berObjs.elementAt(i);
      digestAlgorithms.addElement(new AlgorithmIdentifier(algid));
    }
    // contentInfo
    berObj = (BER)berObjs.nextElement();
    contentInfo = new ContentInfo(berObj);
    // (optional) certificates, context-specific [0]
    berObj = (BER)berObjs.nextElement();
    if (berObj.getTagClass() == BER.CONTEXT
        && berObj.getTagID() == 0) {
      certificates = new Vector();
      for (int i=0; i<berObj.berObjs.size(); i++) {
        BER berCert = (BER)berObj.berObjs.elementAt(i);
        certificates.addElement(new Certificate(berCert));
      }
      if (berObjs.hasMoreElements()) {
        berObj = (BER)berObjs.nextElement();
      } else {
        throw new CodingException("No SignerInfos field!");
      }
    }
    // (optional) crls, context-specific [1]
    if (berObj.getTagClass() == BER.CONTEXT
        && berObj.getTagID() == 1) {
      crls = new Vector();
      for (int i=0; i<berObj.berObjs.size(); i++) {
        BER berCrl = (BER)berObj.berObjs.elementAt(i);
        crls.addElement(new CRL(berCrl));
      }
      if (berObjs.hasMoreElements()) {
        berObj = (BER)berObjs.nextElement();
      } else {
        throw new CodingException("No SignerInfos field!");
      }
    }
    // signerInfos
    berObj.assert_(17); // SET
    signerInfos = new Vector();
    for (int i=0; i<berObj.berObjs.size(); i++) {
      BER signerInfo = (BER)berObj.berObjs.elementAt(i);
      signerInfos.addElement(new SignerInfo(signerInfo));
    }
  }

/* Returns the DER encoding of this signed data in 'target'.
 */
  public BER encode() throws CodingException {

    // version
    BER target = new BER(BER.SEQUENCE); // SEQUENCE
    if (version == null) {
      version = BigInteger.valueOf(1);
    }
    target.add(BER.newInteger(version));

    // digestAlgorithms
    BER encodedDigestAlgorithms = new BER(17); // SET
    if (digestAlgorithms != null) {
      for (int i=0; i<digestAlgorithms.size(); i++) {
        AlgorithmIdentifier algorithm
         = (AlgorithmIdentifier)digestAlgorithms.elementAt(i);
        encodedDigestAlgorithms.add(algorithm.encode());
      }
      encodedDigestAlgorithms.sortForSetOf();
    }
    target.add(encodedDigestAlgorithms);

    // content info
    target.add(contentInfo.encode());

    // implicitly tag certificates (context-specific, constructed)
    if (certificates != null) {
      BER implicitCertificates = new BER(BER.CONTEXT, true, 0);
      for (int i=0; i<certificates.size(); i++) {
        Certificate cert = (Certificate)certificates.elementAt(i);
        implicitCertificates.add(cert.encode());
      }
      target.add(implicitCertificates);
    }

    // implicitly tag crl (context-specific, constructed)
    if (crls != null) {
      BER implicitCrls = new BER(BER.CONTEXT, true, 1);
      for (int i=0; i<crls.size(); i++) {
        CRL crl = (CRL)crls.elementAt(i);
        implicitCrls.add(crl.encode());
      }
      target.add(implicitCrls);
    }

    // signerInfos
    BER encodedSignerInfos = new BER(17); // SET
    if (signerInfos != null) {
      for (int i=0; i<signerInfos.size(); i++) {
        encodedSignerInfos.add(((SignerInfo)signerInfos.elementAt(i)).encode());
      }
      encodedSignerInfos.sortForSetOf();
    }
    target.add(encodedSignerInfos);

    return target;
  }

/** get CRLs */
  public Vector getCRLs() {
    if (crls == null) return null;
    return (Vector)crls.clone();
  }

/** get Certificates */
  public Vector getCertificates() {
    if (certificates == null) return null;
    return (Vector)certificates.clone();
  }

/** Returns the content that is signed */
  public byte[] getContent() throws CodingException {
    if (contentInfo == null) {
      return null;
    }
    return contentInfo.getContent();
  }

/** Returns the contentInfo */
  public ContentInfo getContentInfo() {
    if (contentInfo == null) {
      return null;
    }
    return (ContentInfo)contentInfo.clone();
  }

/** get signerInfos */
  public Vector getSignerInfos() {
    if (signerInfos == null) return null;
    return (Vector)signerInfos.clone();
  }

/** This method returns the entry position of the certificate
 *  identified by the issuerAndSerialNumber
 */
  public final int locateCert(IssuerAndSerialNumber issuerAndSerialNumber) {
    if (certificates == null) {
      return -1;
    }
    int numberOfCertificates = certificates.size();
    for (int i=0; i<numberOfCertificates; i++) {
      if (issuerAndSerialNumber.identifies((Certificate)certificates.elementAt(i))) {
        return i;
      }
    }
    return -1;
  }

/** Locates the entry of the signer identified by certificate 'signerCert'.
 *@return Returns -1 if not found. Returns the position otherwise.
 */
  public int locateSigner(Certificate signerCert) {
    if (signerInfos == null) {
      return -1;
    }
    int numberOfSignerInfo = signerInfos.size();
    if (numberOfSignerInfo == 0) {
      return -1;
    }
    for (int i=0; i<numberOfSignerInfo; i++) {
      SignerInfo signerInfo = (SignerInfo)signerInfos.elementAt(i);
      if (signerInfo.identifies(signerCert)) {
        return i;
      }
    }
    return -1;
  }

  public void setDebug(boolean debugYN) { debug = debugYN; }

  public String toString() {
    return this.toString(0);
  }

/* Returns the string representation of this signed data.
 */
  public String toString(int numberOfIndents) {
    StringBuffer indents = new StringBuffer();
    for (int i=0; i<numberOfIndents; i++) indents.append("  ");
    String NL = System.getProperty("line.separator");
    StringBuffer target = new StringBuffer();

    target.append(indents)
          .append(new StringBuffer("SignedData: {").append(NL).toString());
    target.append(indents)
          .append(new StringBuffer("  version: ").append(version)
          .append(NL).toString());
    target.append(indents)
          .append("  digestAlgorithms: {").append(NL);
    for (int i=0; digestAlgorithms != null && i<digestAlgorithms.size(); i++) {
      target.append(((AlgorithmIdentifier)digestAlgorithms.elementAt(i))
                    .toString(numberOfIndents+2));
    }
    target.append(indents).append(new StringBuffer("  }").append(NL).toString());
    target.append(contentInfo.toString(numberOfIndents+1));

    if (certificates != null) {
      target.append(indents)
            .append(new StringBuffer("  certificates: {")
                    .append(NL).toString());
      for (int i=0; i<certificates.size(); i++) {
        target.append(((Certificate)certificates.elementAt(i))
                      .toString(numberOfIndents+2));
      }
      target.append(indents).append(new StringBuffer("  }").append(NL).toString());
    }

    if (crls != null) {
      target.append(indents)
            .append(new StringBuffer("  crls: {")
                    .append(NL).toString());
      for (int i=0; i<crls.size(); i++) {
        target.append(((CRL)crls.elementAt(i)).toString(numberOfIndents+2));
      }
      target.append(indents)
            .append(new StringBuffer("  }").append(NL).toString());
    }

    if (signerInfos != null) {
      target.append(indents)
            .append(new StringBuffer("  signerInfos: {").append(NL).toString());
      for (int i=0; i<signerInfos.size(); i++) {
        target.append(((SignerInfo)signerInfos.elementAt(i))
                      .toString(numberOfIndents+2));
      }
      target.append(indents).append(new StringBuffer("  }").append(NL).toString());
    } else {
      if (debug) target.append(indents)
                       .append(new StringBuffer("  bug!!! no signerInfos field!")
                               .append(NL).toString());
    }
    
    target.append(indents).append("}");
    return target.toString();
  }

/** Verifies the signature of the signer identified by his/her certificate
 *  'signerCert'.
 *@param signerCert The signer's certificate.
 */
  public boolean verify(Certificate signerCert)
    throws CodingException,
           NoSuchAlgorithmException,
           SignatureException,
           KeyException {
    int signerPos = locateSigner(signerCert);
    if (signerPos < 0) {
      if (debug) System.out.println("signer not found");
      return false;
    }
    SignerInfo signerInfo = (SignerInfo)signerInfos.elementAt(signerPos);
    if (debug) signerInfo.setDebug(true); 
    return signerInfo.verify(contentInfo, signerCert);
  }

/** Verifies the signature of a detached signature.
 *@param signerCert The certificate of the signer.
 *@param content The data that is signed.
 *@return Returns true iff the signed data are signed by the 'signerCert'.
 */
  public boolean verify(Certificate signerCert,
                        byte[] content)
    throws CodingException,
           java.io.IOException,
           NoSuchAlgorithmException,
           SignatureException,
           KeyException {
    if (contentInfo.content != null && content != null) {
      throw new CodingException("Not a detached signature");
    }

    if (contentInfo.content == null && content == null) {
      throw new CodingException("No content to verify. Possibly a detached signature.");
    }

    if (content != null) {
      ContentInfo original = contentInfo;
      // PKCS#7 data content type
      contentInfo = new ContentInfo("1.2.840.113549.1.7.1", content);
      try {
        return verify(signerCert);
      } finally {
        contentInfo = original;
      }
    }

    return verify(signerCert);
  }

}
