/*
 * Represents one relative distinguished name as a list of AttributeTV pairs. The list is filled
 * either from a BER SET, where each child becomes a pair, or from a "+"-separated string, where
 * each token goes to AttributeTV's string constructor. encode writes the pairs as a sorted SET,
 * equals and hashCode ignore the order of pairs, and toString renders TYPE=value joined by "+",
 * using short labels for known attribute OIDs.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/** Relative Distinguished Name */
class RDN {
	static final String DEFAULT_SEPARATOR = "+";
	
	Vector attrValues = new Vector(); // Vector<AttributeTV>
	
	/**
	 * Decode 
	 */
	public RDN( BER src )
		throws CodingException
	{
		decode( src );
	}

	public RDN( String s ) throws CodingException {
		s = s.trim();
		// StringTokenizer drops empty tokens, so "CN=a++O=b" yields two pairs. A "+" always
		// splits, even inside a value.
		StringTokenizer st = new StringTokenizer( s, DEFAULT_SEPARATOR );
		while (st.hasMoreTokens()) {
			this.attrValues.addElement( new AttributeTV( st.nextToken() ) );
		}
	}
	
	/**
	 * Decode 
	 */
	public void decode( BER src )
		throws CodingException
	{	
		// 17 is the universal SET tag. Each child is decoded in order and appended, and existing
		// pairs are not cleared.
		src.assert_( 17 ); // SET
	
		for (int i = 0; i < src.berObjs.size(); i++) {
			BER b = (BER) src.berObjs.elementAt( i );
			AttributeTV atv = new AttributeTV( b );
			attrValues.addElement( atv );			
		}			
	}

	public BER encode() 
		throws CodingException
	{
		BER retval = new BER( 17 ); // SET
		for (int i = 0; i < attrValues.size(); i++) {
			AttributeTV atv = (AttributeTV) attrValues.elementAt( i );
			retval.add( atv.encode() );
		}
		// Sorting runs only after every member has been added. It reorders the encoded SET, not
		// attrValues.
		retval.sortForSetOf();
		return retval;
	}
	
	public boolean equals( Object other ) {
		if (other == null) return false;
		if (this == other) return true;
		if (other instanceof RDN) {
			RDN r = (RDN) other;
			// An RDN with no pairs never equals another object, only itself. Otherwise the sizes
			// must match and each pair of this RDN must be found in the other by
			// AttributeTV.equals, in any order.
			if (attrValues.isEmpty() || r.attrValues.isEmpty()) return false;
			if (attrValues.size() != r.attrValues.size()) return false;
			for (int i = 0; i < attrValues.size(); i++) {
				if (r.attrValues.contains( attrValues.elementAt( i ) ))
					continue;
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		int retval = 0;
		for (int i = 0; i < attrValues.size(); i++) {
			// Java's % keeps the sign, so each term lies in -1023..1023; for example, hashes 2050
			// and -5 give 2 + -5 = -3. Summing makes the result independent of order, matching
			// equals.
			retval += ((AttributeTV) attrValues.elementAt( i )).hashCode() % 1024;
		}
		return retval;
	}
	
	public String toString() {
		String retval = "";
		int n = attrValues.size();
		for (int i = 0; i < n; i++) {
			AttributeTV atv = (AttributeTV) attrValues.elementAt( i );
			
			String type = atv.getType(); // OID of type
			if (type.equals( "2.5.4.3" ))
				type = "CN";                           	// commonName               
			else if (type.equals( "2.5.4.4" ))
				type = "SN";          			// surname
			else if (type.equals( "2.5.4.6" ))
				type = "C";            	// countryName
			else if (type.equals( "2.5.4.7" ))
				type = "L";           	// localityName
			else if (type.equals( "2.5.4.8" ))
				type = "ST";      	// stateOrProvinceName
			else if (type.equals( "2.5.4.9" ))
				type = "STREET";     	// streetAddress
			else if (type.equals( "2.5.4.10" ))
				type = "O";        	// organizationName
			else if (type.equals( "2.5.4.11" ))
				type = "OU"; 		// organizationalUnitName
			else if (type.equals( "2.5.4.12" ))
				type = "T";            	// title
			else if (type.equals( "2.5.4.17" ))
				type = "POSTAL";	// postalCode
			else if (type.equals( "2.5.4.20" ))
				type = "PHONE";		// telephoneNumber
			else if (type.equals( "2.5.4.41" ))
				type = "N";		// name
			else if (type.equals( "2.5.4.42" ))
				type = "GN";		// givenName
			else if (type.equals( "2.5.4.43" ))
				type = "I";		// initials
			else if (type.equals( "2.5.4.44" ))
				type = "GQ";		// generationQualifier
			else if (type.equals( "2.5.4.46" ))
				type = "DNQ";		// dnQualifier
			else if (type.equals( "1.2.840.113549.1.9.1" ))
				type = "E";		// emailAddress
			
			// The value's raw content bytes are decoded as UTF-8, and '+' or '=' inside a value is
			// not escaped.
			retval += type +"="+ (new String( atv.getValue().data, StandardCharsets.UTF_8 )); 
			// The separator is placed only between pairs, never after the last.
			if (i < n - 1) retval += DEFAULT_SEPARATOR;
		}
		return retval;
	}
	
}
