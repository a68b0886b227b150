package com.dordanor.crs;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs7.IssuerAndSerialNumber;
import com.dordanor.x509.Name;

import java.math.BigInteger;

/** GetCert: asks the CA for a certificate. Body: IssuerAndSerialNumber. */
public class GetCertMessage extends CRSMessage {

  public GetCertMessage(Name issuer, BigInteger serialNumber) throws CodingException {
    messageType = "21";
    body = new IssuerAndSerialNumber(issuer, serialNumber).encode();
  }
}
