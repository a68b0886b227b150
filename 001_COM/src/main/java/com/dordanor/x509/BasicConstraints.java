package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;

/**
 * BasicConstraints ::= SEQUENCE {
 *   cA                 BOOLEAN DEFAULT FALSE,
 *   pathLenConstraint  INTEGER (0..MAX) OPTIONAL }
 */
class BasicConstraints {

  private boolean cA = false;
  private BigInteger pathLenConstraint = null;

  public BasicConstraints( BER ber) throws CodingException {
    ber.assert_( BER.SEQUENCE);
    for( int i=0 ; i<ber.berObjs.size() ; ++i ) {
      BER part = (BER)ber.berObjs.elementAt( i);
      if( part.getTagID() == 1 ) {
        part.assert_( 1); // BOOLEAN
        cA = part.data[0] != 0;
      }
      else {
        part.assert_( 2); // INTEGER
        pathLenConstraint = new BigInteger( part.data);
      }
    }
  }

  /**
   * Like AuthorityKeyID: the header line is not indented and the closing brace has no newline.
   */
  public String toString( int indent) {
    StringBuffer tmp = new StringBuffer();
    for( int i=0 ; i<indent ; ++i )
      tmp.append( "  ");

    StringBuffer result = new StringBuffer();
    result.append("BasicConstraints {\n");
    result.append( tmp).append( "  cA: ").append( cA).append( "\n");
    if( pathLenConstraint != null )
      result.append( tmp).append( "  pathLenConstraint: ").append( pathLenConstraint).append( "\n");
    result.append( tmp).append( "}");
    return result.toString();
  }

}
