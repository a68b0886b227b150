/*
 * Name adds only constructors to RDNSequence: one decodes a BER element, and the others pass a
 * string, or OID and value strings, to RDNSequence.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

public class Name extends RDNSequence {

  private static final String cp = "JKIX, copyright, 1998, Acme Software";

  public Name() {
  }


  public Name(BER ber)
      throws CodingException {
    decode(ber);
  }


  public Name(String name)
      throws CodingException {
    super(name);
  }


  public Name(String oids, String values)
      throws CodingException {
    super(oids, values);
  }

}
