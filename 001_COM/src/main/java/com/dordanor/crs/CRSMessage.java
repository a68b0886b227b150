package com.dordanor.crs;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.pkcs7.SignerInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.HttpClient;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Vector;

/**
 * A CRS message: a PKCS#7 SignedData, signed by the RA, whose content is an EnvelopedData to the CA
 * holding the message body. The signer's authenticated attributes carry messageType, transactionId
 * and senderNonce; a reply (CertRep) adds pkiStatus, failInfo and recipientNonce.
 * <p>
 * The attribute types and the values of messageType, pkiStatus and failInfo (PrintableStrings of
 * their decimal numbers) are the ones SCEP, the successor of CRS, still uses:
 * <pre>
 * messageType  CertRep 3, PKCSReq 19, GetCertInitial 20, GetCert 21, GetCRL 22, RevReq 23
 * pkiStatus    success 0, pending 1, failure 2
 * failInfo     badAlg 0, badMessageCheck 1, badRequest 2, badTime 3, badCertId 4
 * </pre>
 */
public abstract class CRSMessage {

  static final String ID = "2.16.840.1.113733.1.9.";
  static final String REG_INFO = ID + "1";
  static final String MESSAGE_TYPE = ID + "2";
  static final String PKI_STATUS = ID + "3";
  static final String FAIL_INFO = ID + "4";
  static final String SENDER_NONCE = ID + "5";
  static final String TRANS_ID = ID + "7";

  static final String DATA = "1.2.840.113549.1.7.1";

  /** messageType of a request, set by the subclass */
  protected String messageType = null;
  /** the message body a request envelopes to the CA, set by the subclass */
  protected BER body = null;
  /** registration information a request sends as an authenticated attribute, or null */
  protected byte[] regInfo = null;

  protected BigInteger transactionId = null;
  /** the signed message: a ContentInfo of type SignedData */
  protected ContentInfo message = null;
  /** the SignedData of a reply and the authenticated attributes of its signer */
  protected SignedData signedData = null;
  protected Vector attributes = null;
  /** the CA a request is enveloped to, whose signature its reply must bear */
  protected Certificate caCert = null;

  protected CRSMessage() {
  }

  /** Reads a reply: a ContentInfo of type SignedData. */
  protected CRSMessage(InputStream in) throws CodingException, IOException {
    message = new ContentInfo(in);
    signedData = new SignedData(message.getContentBER());
    attributes = ((SignerInfo) signedData.getSignerInfos().elementAt(0)).getAuthenticatedAttributes();
  }

  /**
   * Envelopes the body to the CA's certificate with the cipher, and signs that with the RA's
   * certificate and key, with the authenticated attributes.
   *
   * @param sigAlg e.g. "SHA-1/RSA"
   * @param cipher e.g. "3DES_EDE/CBC/PKCS5Padding", with a key of bits bits
   */
  public void createMessage(Certificate raCert, PrivateKeyInfo raKey, String sigAlg,
                            Certificate caCert, String cipher, int bits)
                     throws CodingException, KeyException, NoSuchAlgorithmException,
                            SignatureException, CipherException {
    ContentInfo envelope = new ContentInfo(DATA, body.toByteArray());
    if(!envelope.encrypt(cipher, bits, caCert)) {
      throw new CipherException("Could not envelope the message");
    }
    message = new ContentInfo(DATA, envelope.encode().toByteArray());

    SecureRandom random = new SecureRandom();
    if(transactionId == null) transactionId = new BigInteger(64, random);
    byte[] nonce = new byte[16];
    random.nextBytes(nonce);
    Vector attrs = new Vector();
    attrs.addElement(attribute(MESSAGE_TYPE, BER.newPrintableString(messageType)));
    attrs.addElement(attribute(TRANS_ID, BER.newPrintableString(transactionId.toString())));
    attrs.addElement(attribute(SENDER_NONCE, BER.newOctetString(nonce)));
    if(regInfo != null) attrs.addElement(attribute(REG_INFO, BER.newOctetString(regInfo)));
    message.sign(raCert, raKey, sigAlg, null, attrs);
    this.caCert = caCert;
  }

  static Attribute attribute(String type, BER value) {
    Attribute a = new Attribute(type);
    a.addValue(value);
    return a;
  }

  /** Returns the value of an authenticated attribute of a reply, or null. */
  protected BER getAttribute(String type) {
    for(int i = 0; attributes != null && i < attributes.size(); i++) {
      Attribute a = (Attribute) attributes.elementAt(i);
      if(a.getType().equals(type)) return (BER) a.getValues().elementAt(0);
    }
    return null;
  }

  /** The signed message, a ContentInfo of type SignedData. */
  public BER encode() throws CodingException {
    return message.encode();
  }

  /** The pkiStatus of a reply: 0 success, 1 pending, 2 failure; -1 if it has none. */
  public int getPkiStatus() {
    BER status = getAttribute(PKI_STATUS);
    if(status == null) return -1;
    return Integer.parseInt(new String(status.data).trim());
  }

  public BigInteger getTransactionId() {
    return transactionId;
  }

  /** Sets the transaction id, e.g. that of the request a GetCertInitial polls for. */
  public void setTransactionId(BigInteger transactionId) {
    this.transactionId = transactionId;
  }

  /** Posts the message (DER) to the URL and returns the body of the reply, which the CA must have signed. */
  public byte[] postRequest(String url) throws CodingException, IOException {
    byte[] der = encode().toByteArray();
    URL u = new URL(url);
    HttpClient http = new HttpClient(u);
    http.connect();
    try {
      OutputStream os = http.getOutputStream();
      if(os == null) throw new IOException("No connection to " + url);
      os.write(("POST " + u.getFile() + " HTTP/1.0" + HttpClient.CRLF
                + "Content-Type: application/x-pki-message" + HttpClient.CRLF
                + "Content-Length: " + der.length + HttpClient.CRLF + HttpClient.CRLF).getBytes());
      os.write(der);
      os.flush();
      byte[] reply = http.getResponse();
      try {
        SignedData signed = new SignedData(new ContentInfo(reply).getContentBER());
        // a pending or failed reply holds no content: its signature is over the empty content
        if(!signed.verify(caCert, signed.getContent() == null ? new byte[0] : null))
          throw new IOException("The reply is not signed by the CA");
      } catch(GeneralSecurityException e) {
        throw new IOException(e);
      }
      return reply;
    } finally {
      http.close();
    }
  }
}
