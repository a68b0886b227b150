package com.dordanor.crs;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Name;

/**
 * GetCertInitial: polls the CA for the certificate of a pending PKCSReq, whose transaction id it
 * takes (setTransactionId). Body: IssuerAndSubject ::= SEQUENCE { issuer Name, subject Name }.
 */
public class GetCertInitialMessage extends CRSMessage {

  /** @param regInfo the registration information of the request, or null */
  public GetCertInitialMessage(Name issuer, Name subject, byte[] regInfo) throws CodingException {
    messageType = "20";
    body = new BER(BER.SEQUENCE);
    body.add(issuer.encode());
    body.add(subject.encode());
    this.regInfo = regInfo;
  }
}
