/*
 * Reads and writes the three optional fields of an authority key identifier: a key id kept as a
 * string of byte-valued chars, an issuer GeneralNames, and a serial number. decode walks the
 * SEQUENCE elements once and takes context tags 0, 1 and 2, in that order, only where present. It
 * fails if elements remain after the last one examined. encode writes the fields back with
 * implicit context tags, and toString prints each field that is set.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.asn.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;

/*
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *     keyIdentifier              [0] KeyIdentifier OPTIONAL,
 *     authorityCertIssuer        [1] GeneralNames OPTIONAL,
 *     authorityCertSerialNumber  [2] CertificateSerialNumber OPTIONAL }
 */
public class AuthorityKeyID {

  private static final String cp = "JKIX, copyright, 1998, Acme";

  /**
   * Each octet is stored as one char in the range 0 to 255, so getBytes with ISO-8859-1 gives back
   * the original bytes.
   */
  private String keyIdentifier = null;
  private GeneralNames authorityCertIssuer = null;
  private BigInteger authorityCertSerialNumber = null;

  public AuthorityKeyID() {
    super();
  }

  public AuthorityKeyID( BER ber) throws CodingException {
    this();

    this.decode( ber);
  }

  public AuthorityKeyID( InputStream is) throws IOException, CodingException {
    this();

    this.decode( is);
  }

  public void decode( BER buff) throws CodingException {
    buff.assert_( BER.SEQUENCE);  // SEQUENCE

    BER value = null;
    Enumeration e = buff.berObjs.elements();

    // An empty SEQUENCE fails, even though every field is optional.
    if( !e.hasMoreElements() )
      throw new CodingException("No AuthorityKeyIdentifier encoded");
    value = (BER)e.nextElement();

    // Tag class 2: context specific
    if( value != null ) {
      if( value.getTagClass() == BER.CONTEXT &&
          value.getTagID() == 0 ) {
        // ISO-8859-1 maps each byte to one char and back, whatever the platform charset.
        this.keyIdentifier = new String( value.data, java.nio.charset.StandardCharsets.ISO_8859_1);
        // Each matched field moves value to the next element, or to null when none is left, so the
        // later checks see the following element.
        if( e.hasMoreElements() )
          value = (BER)e.nextElement();
        else
          value = null;
      }
    }

    if( value != null ) {
      if( value.getTagClass() == BER.CONTEXT &&
          value.getTagID() == 1) {
        // The implicit [1] element is retagged in place as a universal constructed SEQUENCE so
        // that GeneralNames can parse it; this changes the caller's tree.
        value.tag = new Tag( 0, true, BER.SEQUENCE);
        authorityCertIssuer = new GeneralNames( value);
        if( e.hasMoreElements() )
          value = (BER)e.nextElement();
        else
          value = null;
      }
    }

    if( value != null ) {
      if( value.getTagClass() == BER.CONTEXT &&
          value.getTagID() == 2) {
        // The content bytes are read as a signed two's-complement number: {0x01,0x00} gives 256
        // and {0xFF} gives -1.
        authorityCertSerialNumber =
        new BigInteger( value.data);
      }
    }

    // For example, elements [0],[1],[2],[3] fail here because [3] is still left after [2] is
    // examined.
    if( e.hasMoreElements() )
      throw new CodingException("Extra values encoded in AuthorityKeyIdentifier.");
  }

  public void decode( InputStream is) throws IOException, CodingException {
    this.decode( BER.parse( is));
  }

  public BER encode() throws CodingException {
    // At least one field must be set; the check passes if any single one is non-null.
    if( this.keyIdentifier == null &&
      this.authorityCertIssuer == null &&
      this.authorityCertSerialNumber == null)
        throw new CodingException("No AuthorityKeyID to encode");

    BER result = new BER( BER.SEQUENCE);  // SEQUENCE

    if( this.keyIdentifier != null )
      result.add( BER.newOctetString( this.keyIdentifier.getBytes( java.nio.charset.StandardCharsets.ISO_8859_1)).makeImplicit( 0));

    // Issuer and serial are written only as a pair; if just one of them is set, neither is
    // written.
    if( this.authorityCertIssuer != null && this.authorityCertSerialNumber != null) {
      result.add( this.authorityCertIssuer.encode().makeImplicit( 1));
      result.add( BER.newInteger( this.authorityCertSerialNumber).makeImplicit( 2));
    }

    return result;
  }

  public void encode( OutputStream os) throws CodingException, IOException {
    this.encode().write( os);
  }

  public String toString() {
    return this.toString( 0);
  }

  public String toString( int indent) {
    StringBuffer tmp = new StringBuffer();

    for( int i=0 ; i<indent ; ++i )
      tmp.append( "  ");

    StringBuffer result = new StringBuffer();

    result.append("AuthorityKeyIdentifier {\n");

    if( this.keyIdentifier != null ) {
      result.append( tmp).append( "  ");
      result.append("KeyIdentifier: ");
      result.append( BER.toHexString( indent, this.keyIdentifier.getBytes( java.nio.charset.StandardCharsets.ISO_8859_1)));
    }

    if( this.authorityCertIssuer != null ) {
      result.append( tmp).append( "  ");
      result.append("AuthorityCertIssuer: ");
      result.append( this.authorityCertIssuer.toString( indent+1));
    }

    if( this.authorityCertSerialNumber != null ) {
      result.append( tmp).append( "  ");
      result.append("AuthorityCertSerialNumber: ");
      result.append( this.authorityCertSerialNumber.toString());
      result.append("\n");
    }

    // The closing brace has no trailing newline, unlike the field lines above it.
    result.append( tmp).append( "}");

    return result.toString();
  }

}
