/*
 * Reads and writes one policy entry: a SEQUENCE whose first element is an OBJECT IDENTIFIER, kept
 * as a dotted string, and whose optional second element holds qualifiers, each decoded into a
 * PolicyQualifierInfo. Every input constructor funnels into decode(BER); the stream form parses
 * first. encode rebuilds the same shape, nesting the qualifier encodings in a fresh SEQUENCE.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This object interprets the X.509 PolicyInformation type.
 */
public class PolicyInformation {

	private static final String cp =
		"JKIX, copyright, 1998, Sample Vendor";

	private String		  policyIdentifier = null;
	/**
	 * Stays null unless decode meets at least one qualifier. encode uses that null to decide
	 * whether to write the qualifier SEQUENCE at all.
	 */
	private Vector		  policyQualifiers = null;
	
	// CONSTRUCTORS
	
	/**
	 * Create an empty object
	 */
	public PolicyInformation() {
	}
	
	/**
	 * Create a populated object from a BER encoding
	 */
	public PolicyInformation( BER src ) 
		throws CodingException
	{
		decode( src );
	}

	/**
	 * Create a populated object from a BER encoding
	 */
	public PolicyInformation( InputStream src )
		throws IOException, CodingException
	{
		decode( src );
	}
	
	/**
	 * Decode 
	 */
	public void decode( BER src ) 
		throws CodingException
	{
		src.assert_( BER.SEQUENCE );

		Enumeration elems = src.berObjs.elements();
		byte[] bytes = null;
		BER aBer = null;
		aBer = null;
		if (elems.hasMoreElements()) {
			aBer = (BER) elems.nextElement();
		} else { // no policy identifier
			// An empty SEQUENCE is accepted and leaves policyIdentifier null.
			return;
		}
		bytes = aBer.data;
		aBer.assert_( BER.OBJECT_IDENTIFIER );
		policyIdentifier = aBer.getObjectIdentifier();

		if (elems.hasMoreElements()) {
			aBer = (BER) elems.nextElement();
		} else { // no policy qualifiers
			return;
		}
		bytes = aBer.data;
		
		PolicyQualifierInfo aPQI = null;
		// The second element's own tag is not checked; only its children are read, and any later
		// elements are ignored. Fields are not cleared first, so decoding twice into one object
		// appends to the qualifiers already held.
		for (int i = 0; i < aBer.berObjs.size(); i++) {
			BER part = (BER) aBer.berObjs.elementAt( i );
			aPQI = new PolicyQualifierInfo( part );
			// The vector is created lazily. If the qualifier container has no children, the field
			// stays null and encode omits the container.
			if (policyQualifiers == null) policyQualifiers = new Vector();
			policyQualifiers.addElement( aPQI );
		}
	}
	
	/**
	 * Decode 
	 */
	public void decode( InputStream src )
		throws IOException, CodingException
	{
		BER ber = BER.parse( src );
		this.decode( ber );
		return;
	}

	public BER encode() 
		throws CodingException
	{
		BER retval = new BER( BER.SEQUENCE );

		BER aBer = BER.newObjectIdentifier( policyIdentifier );
		retval.add( aBer );
		
		if (policyQualifiers != null) {
			BER subSeq = new BER( BER.SEQUENCE );
			for (int i = 0; i < policyQualifiers.size(); i++) {
				subSeq.add( ((PolicyQualifierInfo) policyQualifiers.elementAt( i )).encode() );
			}
			retval.add( subSeq );
		}
		
		return retval;
	}

	public void encode( OutputStream out )
		throws CodingException, IOException
	{
		BER encoding = this.encode();
		encoding.write( out );
		return;
	}
		
	public String toString() {
		return this.toString( 0 );
	}

	public String toString( int level ) {
		StringBuffer buf = new StringBuffer();
		// The prefix is 2 * level spaces, so level 2 gives four spaces. Qualifiers are not
		// printed.
		char[] char_array = new char[ 2 * level ];
		for (int i = 0; i < char_array.length; i++) { char_array[ i ] = ' '; }
		String indent = new String( char_array );
		
		String retval = indent + "PolicyInformation: " + this.policyIdentifier + "\n";
		return retval;
	}
	
}
