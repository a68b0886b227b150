/*
 * Holds one attribute: an object identifier plus a list of BER values, read from or written as a
 * two-element SEQUENCE whose second element is a SET. The list is filled either by decode or by
 * addValue calls after the id-only constructor. encode needs both the id and a created list, so an
 * id-only instance must get at least one addValue before encoding. getValues hands out a copy of
 * the list, and toString prints each value two indent levels deeper than the attribute.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.Vector;

/*
 * Attribute
 *
 *   Attribute ::= SEQUENCE {
 *       id              OBJECT IDENTIFIER,
 *       values   SET OF ANY DEFINED BY id
 *   }
 */
public class Attribute {

  private static final String cp = "JKIX, copyright, 1998, Acme";

  private String attributeType;
  private Vector attributeValues;

  public Attribute( BER buff) throws CodingException {
    this.decode( buff);
  }

  public Attribute( String id) {
    this.attributeType = id;
  }

  /**
   * The list is created on first use, so it stays null until a value arrives.
   */
  public void addValue( BER value) {
    if( attributeValues == null )
      attributeValues = new Vector();

    attributeValues.addElement( value);
  }

  public void decode( BER buff) throws CodingException {
    buff.assert_( BER.SEQUENCE);  // SEQUENCE

    // Exactly two elements are required, the OID and the SET; one or three both fail.
    if( buff.berObjs.size() != 2 )
      throw new CodingException("Extra items in Attribute.");

    // OID
    BER oid = (BER)buff.berObjs.elementAt( 0);
    oid.assert_( BER.OBJECT_IDENTIFIER);  // OBJECT IDENTIFIER

    attributeType = oid.getObjectIdentifier();

    // Values
    BER values = (BER)buff.berObjs.elementAt( 1);
    // Tag 17 is the universal SET tag; each child is kept as-is, without being decoded.
    values.assert_( 17);  // SET

    // A fresh list replaces any earlier values, so a reused instance keeps only the decoded ones.
    attributeValues = new Vector();

    for( int i=0 ; i<values.berObjs.size() ; ++i ) {
      attributeValues.addElement( values.berObjs.elementAt( i));
    }
  }

  public BER encode() throws CodingException {
    // An id-only Attribute with no addValue call still has a null list and is rejected here.
    if( attributeType == null || attributeValues == null )
      throw new CodingException("No Attribute to encode");

    BER result = new BER( BER.SEQUENCE);  // SEQUENCE

    result.add( BER.newObjectIdentifier( attributeType));

    // Encode all values
    BER values = new BER( 17); // SET OF ..

    for( int i=0 ; i<attributeValues.size() ; ++i )
    {
      BER attributeValue = (BER)attributeValues.elementAt( i);

      values.add( attributeValue);
    }

    // Sort the SET values before adding it to the result
    values.sortForSetOf();

    // Because the SET was sorted just above, the output is the same whatever order addValue was
    // called in.
    result.add( values);

    return  result;
  }

  public String getType() {

    return  attributeType;

  }

  public Vector getValues() {

    if( attributeValues == null )
      return  null;

    // Vector.clone copies the list but not the BER elements, so adding to the result leaves this
    // attribute alone, while changing a returned BER does not.
    return  (Vector)attributeValues.clone();

  }

  public String toString() {
    return  toString( 0);
  }

  public String toString(int indent) {
    StringBuffer tmp = new StringBuffer();

    for( int i=0 ; i<indent ; ++i )
      tmp.append( "  ");

    String newline = System.getProperty( "line.separator");

    StringBuffer result = new StringBuffer();

    result.append( tmp).append( "Attribute: {").append( newline);
    result.append( tmp).append( "  ").append( attributeType).append( newline);

    if( attributeValues != null ) {
      // An empty list prints no AttributeValues block, the same as a null list.
      if( attributeValues.size() > 0 )      // Could have 0 attribute-value
      {
        result.append( tmp).append( "  ");

        result.append( "AttributeValues: {").append( newline);

        for( int i=0 ; i<attributeValues.size() ; ++i )
        {
          BER value = (BER)attributeValues.elementAt(i);

          result.append( value.toString( indent+2)).append( newline);
        }

        result.append( tmp).append( "  ").append( "}").append( newline); // End of AttributeValues
      }
    }

    result.append( tmp).append( "}").append( newline); // End of Attribute

    return  result.toString();

  }

}
