/*
 * Maps a SEQUENCE of an algorithm identifier and a BIT STRING key to java.security.PublicKey.
 * decode requires exactly those two elements: it hands the first to AlgorithmIdentifier and turns
 * the BIT STRING content into a BER via unwrapBitString, and encode reverses this with
 * wrapWithBitString. The byte-array and stream constructors parse and then decode. The no-argument
 * constructor leaves both fields null, so decode or the two-argument constructor must run before
 * encode, getAlgorithm, getEncoded or toString.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Enumeration;

public class PublicKeyInfo implements PublicKey {

	private static final String cp =
		"JKIX, copyright, 1998, Sample Vendor";

	protected AlgorithmIdentifier algorithm = null;
	protected BER publicKey = null;
	
	public PublicKeyInfo() {}
	public PublicKeyInfo( BER src ) throws CodingException {
		decode( src );
	}

	public PublicKeyInfo( AlgorithmIdentifier alg, BER key ) {
		algorithm = alg;
		publicKey = key;
	}
	
	public PublicKeyInfo( InputStream in )
		throws CodingException, IOException
	{
		BER ber = BER.parse( in );
		this.decode( ber );
		return;
	}

	public PublicKeyInfo( byte encodedBytes[] )
		throws CodingException
	{
		BER ber = BER.parse( encodedBytes );
		this.decode( ber );
		return;
	}

	public void decode( BER src ) throws CodingException {
		src.assert_( BER.SEQUENCE );
        Enumeration elems = src.berObjs.elements();
		BER aBer = null;
		BER algBer = null;
    	if (elems.hasMoreElements()) {
    		algBer = (BER) elems.nextElement();
    	} else throw new CodingException( "No elements in PublicKeyInfo" );
		
		if (elems.hasMoreElements()) {
			aBer = (BER) elems.nextElement();
		} else throw new CodingException( "No key in PublicKeyInfo" );

		// A third element is rejected. The count checks come before any element is interpreted, so
		// input of the wrong size fails before an AlgorithmIdentifier is built.
		if (elems.hasMoreElements())
			throw new CodingException( "Extra elements in PublicKeyInfo" );
		
		algorithm = new AlgorithmIdentifier( algBer );
		
		aBer.assert_( BER.BIT_STRING );
		// The key is held as the BER that unwrapBitString returns for the BIT STRING's content
		// bytes, not as the raw bits.
		publicKey = BER.unwrapBitString( aBer.data );
		
		return;
	}
	
	public void decode( byte [] encBuf )
		throws CodingException
 	{
 		BER ber = BER.parse( encBuf );
 		this.decode( ber );
 	}
	
	public BER encode()
		throws CodingException
	{
		BER retval = new BER( BER.SEQUENCE );
		retval.add( algorithm.encode() );
		retval.add( BER.wrapWithBitString( publicKey ) );
		return retval;
	}

	public void encode( OutputStream out )
		throws IOException, CodingException
	{
		BER encoding = this.encode();
		encoding.write( out );
	}
	
	// methods implementing java.security.PublicKey:
	
	public String getAlgorithm() {
    	return algorithm.getName();
	}    
    
	public byte[] getEncoded() {
		try {
			return this.encode().toByteArray();
		} catch (CodingException e) {
			// A CodingException becomes a null result, so callers going through the PublicKey
			// interface get null rather than an exception.
			return null;
		}
	}
	
	public String getFormat() {
		return "X.509";
	}
	
	public String toString() {
		return this.toString( 0 );
	}

	public String toString( int indentLevel ) {
		StringBuffer buf = new StringBuffer();
		// The indent is two spaces per level, and the same indentLevel is also passed to the key's
		// hex dump.
		for (int i = 0; i < indentLevel; i++) buf.append( "  " );
		StringBuffer retval = new StringBuffer();
		retval.append( buf + "PublicKeyInfo {\n" );
		retval.append( buf + "  algorithm: " + algorithm.getOID() + " (" + algorithm.getName() + ")\n" );
		retval.append( buf + "  key: " +
			BER.toHexString( indentLevel, publicKey.toByteArray() ) );
		retval.append( buf + "}\n" );
		return retval.toString();
	}

}
