package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * This object interprets the X.509 OtherName type EXPLICITly with a 
 * tagClass  of BER.CONTEXT (2) and tag ID of 0.
 */
public class OtherName {

	private static final String cp =
		"JKIX, copyright, 1998, Sample Vendor";

	protected String typeID = null;
	protected BER value = null;
	
	/**
	 * Create an empty OtherName
	 */
	public OtherName() {
	}
	
	/**
	 * Create an OtherName from a BER representation
	 */
	public OtherName( BER src ) 
		throws CodingException
	{
		decode( src );
	}

	/**
	 * Constructor
	 */
	public OtherName( InputStream src )
		throws IOException, CodingException
	{
		decode( src );
	}
		
	/**
	 * Create an OtherName from a String representation
	 */
	public OtherName( String s ) {
		// dummy
	}
	
	/**
	 * Decode 
	 */
	public void decode( BER src ) 
		throws CodingException
	{
		// The expected shape is a SEQUENCE holding a type OID followed by a value tagged context
		// [0].
		src.assert_( BER.SEQUENCE );
		Enumeration elems = src.berObjs.elements();
		BER oi = null;
		if (elems.hasMoreElements()) {
			oi = (BER) elems.nextElement();
		} else throw new CodingException( "No OtherName given" );
		
		byte[] ba = oi.data;
		// typeID is built from the content bytes of the first element, decoded into the
		// dotted OID form.
		typeID = oi.getObjectIdentifier();
		
		BER val = null;
		if (elems.hasMoreElements()) {
			val = (BER) elems.nextElement();
		} else throw new CodingException( "No OtherName value given" );
		
		// The value must carry the context class with tag 0. Any other tag is rejected.
		if ((val.getTagClass() != BER.CONTEXT) || (val.getTagID() != 0))
			throw new CodingException( "Illegal encoding for OtherName" );

 		// Only the first element inside [0] is kept. An empty [0] makes Vector.elementAt throw
 		// ArrayIndexOutOfBoundsException.
 		BER ber = (BER) val.berObjs.elementAt(0);
 		byte[] b = ber.data;
		
		this.value = ber;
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
		// The empty and String constructors leave both fields null, so encode throws for those
		// objects until the fields are set.
		if (typeID == null || value == null)
			throw new CodingException( "Incomplete OtherName to encode" );
		
		BER retval = new BER( BER.SEQUENCE );
		BER oi = BER.newObjectIdentifier( typeID );
		retval.add( oi );

		// No copy is made here, so makeExplicit(0) acts on the stored value object itself.
		BER explicit = value;
		explicit.makeExplicit( 0 );
		retval.add( explicit );
		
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
		StringBuffer retval = new StringBuffer();
		
		return retval.toString();
	}
	
}
