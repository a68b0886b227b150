package com.dordanor.crs;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * The CA's reply (CertRep): its status is in the signed attributes; on success the signed content
 * is an EnvelopedData to the RA of a degenerate SignedData holding the certificates or CRLs.
 */
public class CertRepMessage extends CRSMessage {

  protected Vector certificates = new Vector();
  protected Vector crls = new Vector();

  public CertRepMessage(InputStream in) throws CodingException, IOException {
    super(in);
  }

  /** Tells whether the reply holds an enveloped content (a pending or failed one holds none). */
  public boolean isEnveloped() throws CodingException, IOException {
    byte[] content = signedData.getContent();
    return content != null && new ContentInfo(content).isEnvelopedData();
  }

  /** Decrypts the content with the RA's certificate and key and reads its certificates and CRLs. */
  public void decrypt(Certificate raCert, PrivateKeyInfo raKey)
                throws CodingException, IOException, KeyException, NoSuchAlgorithmException,
                       CipherException {
    ContentInfo envelope = new ContentInfo(signedData.getContent());
    envelope.decrypt(raCert, raKey);
    SignedData certs = new SignedData(new ContentInfo(envelope.getContent()).getContentBER());
    if(certs.getCertificates() != null) certificates = certs.getCertificates();
    if(certs.getCRLs() != null) crls = certs.getCRLs();
  }

  /** The failInfo number of a failed reply (e.g. 04, badCertId), or null. */
  public byte[] getFailInfo() {
    BER failInfo = getAttribute(FAIL_INFO);
    return failInfo == null ? null : new BigInteger(new String(failInfo.data).trim()).toByteArray();
  }

  /** The certificates of the decrypted reply. */
  public Vector getCertificates() {
    return certificates;
  }

  /** The CRLs of the decrypted reply. */
  public Vector getCRLs() {
    return crls;
  }
}
