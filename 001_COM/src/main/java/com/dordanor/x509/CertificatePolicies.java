package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.Vector;

/**
 * CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 */
class CertificatePolicies {

  private Vector policies = new Vector();

  public CertificatePolicies( BER ber) throws CodingException {
    ber.assert_( BER.SEQUENCE);
    for( int i=0 ; i<ber.berObjs.size() ; ++i )
      policies.addElement( new PolicyInformation( (BER)ber.berObjs.elementAt( i)));
  }

  /**
   * Like AuthorityKeyID: the header line is not indented and the closing brace has no newline.
   */
  public String toString( int indent) {
    StringBuffer tmp = new StringBuffer();
    for( int i=0 ; i<indent ; ++i )
      tmp.append( "  ");

    StringBuffer result = new StringBuffer();
    result.append("CertificatePolicies {\n");
    for( int i=0 ; i<policies.size() ; ++i )
      result.append( ((PolicyInformation)policies.elementAt( i)).toString( indent+1));
    result.append( tmp).append( "}");
    return result.toString();
  }

}
