package com.dordanor.crs;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Name;

import java.util.Date;

/** GetCRL: asks a CA for its CRL. Body: SEQUENCE { issuer Name, time GeneralizedTime }. */
public class GetCRLMessage extends CRSMessage {

  public GetCRLMessage(Name issuer, Date time) throws CodingException {
    messageType = "22";
    body = new BER(BER.SEQUENCE);
    body.add(issuer.encode());
    body.add(BER.newGeneralizedTime(time));
  }
}
