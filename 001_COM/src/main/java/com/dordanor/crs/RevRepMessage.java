package com.dordanor.crs;

import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;

/** The CA's reply to a RevReqMessage; its pkiStatus tells whether the certificate was revoked. */
public class RevRepMessage extends CRSMessage {

  public RevRepMessage(InputStream in) throws CodingException, IOException {
    super(in);
  }
}
