package com.dordanor.crs;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.pkcs7.IssuerAndSerialNumber;
import com.dordanor.x509.Name;

import java.math.BigInteger;

/**
 * RevReq: asks the CA to revoke a certificate.
 * Body: SEQUENCE { IssuerAndSerialNumber, reason CRLReason (ENUMERATED) }.
 */
public class RevReqMessage extends CRSMessage {

  public RevReqMessage(Name issuer, BigInteger serialNumber, int reason) throws CodingException {
    messageType = "23";
    body = new BER(BER.SEQUENCE);
    body.add(new IssuerAndSerialNumber(issuer, serialNumber).encode());
    body.add(BER.newEnumeration(reason));
  }
}
