package com.dordanor.crs;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.x509.Name;

import java.io.IOException;
import java.io.InputStream;

/** The request of a PKCSReq as kept by the RA: the PKCS#10 (DER) it sent. */
public class PKCSReq {

  private CertificationRequest request;

  public PKCSReq(InputStream in) throws CodingException, IOException {
    request = new CertificationRequest(in);
  }

  public Name getSubjectName() {
    return request.getSubjectName();
  }

  /** The registration information sent with the request: a PKCS#10 holds none, so null. */
  public byte[] getRegInfo() {
    return null;
  }
}
