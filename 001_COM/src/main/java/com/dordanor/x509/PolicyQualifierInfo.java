/*
 * Holds one policy qualifier. decode requires a SEQUENCE, keeps its first element, which must be
 * an OBJECT IDENTIFIER, as a dotted string, and keeps the second element as a BER of any type.
 * encode writes the two back in that order. Both fields are public, so callers may set them
 * directly before calling encode.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * This object interprets the X.509 PolicyQualifierInfo type.
 */
public class PolicyQualifierInfo {

	private static final String cp =
		"JKIX, copyright, 1998, Sample Vendor";

	public String policyQualifierId = null;
	public BER qualifier = null;

	// CONSTRUCTORS
	
	/**
	 * Create an empty PolicyQualifierInfo
	 */
	public PolicyQualifierInfo() {
	}
	
	/**
	 * Create an PolicyQualifierInfo from a BER representation
	 */
	public PolicyQualifierInfo( BER src ) 
		throws CodingException
	{
		decode( src );
	}

	/**
	 * Create an PolicyQualifierInfo from a BER representation
	 */
	public PolicyQualifierInfo( InputStream src )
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
		} else { // no policy qualifier ID
			// An empty SEQUENCE is accepted and leaves both fields null.
			return;
		}
		bytes = aBer.data;
		aBer.assert_( BER.OBJECT_IDENTIFIER );
		policyQualifierId = aBer.getObjectIdentifier();

		if (elems.hasMoreElements()) {
			aBer = (BER) elems.nextElement();
		} else { // no qualifier
			return;
		}
		bytes = aBer.data;
		// The qualifier is stored uninterpreted, and any elements after it are ignored. encode
		// adds this same object back unchanged.
		qualifier = aBer;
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

		BER aBer = BER.newObjectIdentifier( policyQualifierId );
		retval.add( aBer );
		
		retval.add( qualifier );
		return retval;
	}

	public void encode( OutputStream out )
		throws CodingException, IOException
	{
		BER encoding = this.encode();
		encoding.write( out );
		return;
	}
		
}
