package com.dordanor.crs;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.PublicKeyInfo;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Vector;

/** PKCSReq: asks the CA for a certificate; the body is a PKCS#10 CertificationRequest. */
public class PKCSReqMessage extends CRSMessage {

  public PKCSReqMessage() {
    messageType = "19";
  }

  /**
   * Makes and signs the PKCS#10 for a subject and public key, with the attributes (e.g. a
   * challengePassword), and takes it as the body.
   */
  public void createCertificationRequest(String dn, PublicKeyInfo publicKey, Vector attrs,
                                         String sigAlg, PrivateKeyInfo privateKey,
                                         VRSNRegInfo regInfo)
                     throws CodingException, NoSuchAlgorithmException, KeyException,
                            SignatureException {
    CertificationRequest request = new CertificationRequest();
    request.setSubjectName(dn);
    request.setPublicKey(publicKey);
    for(int i = 0; attrs != null && i < attrs.size(); i++) {
      request.addAttribute((Attribute) attrs.elementAt(i));
    }
    request.sign(sigAlg, privateKey);
    createCertificationRequest(request, regInfo);
  }

  /** Takes a signed PKCS#10 as the body, and the registration information. */
  public void createCertificationRequest(CertificationRequest request, VRSNRegInfo regInfo)
                     throws CodingException {
    body = request.encode();
    this.regInfo = regInfo == null ? null : regInfo.getEncoded();
  }
}
