package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

/** placeholder; the decoded content is not kept */
class ORAddress {

	BER src = null;
	
	/**
	 * Create an ORAddress
	 */
	public ORAddress( BER src ) 
		throws CodingException
	{
		decode( src );
	}
	
	/**
	 * Create an empty ORAddress
	 */
	public ORAddress( String s ) {
	}

	public void decode( BER src ) 
		throws CodingException
	{
		src.assert_( BER.SEQUENCE );
	}
	
	public BER encode() 
		throws CodingException
	{
		// Nothing in this class assigns src, so encode throws unless src has been set from
		// elsewhere in the package.
		if (src == null) {
			throw new CodingException( "type content is empty!" );
		}
		return src;
	}
	
}
