package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import java.nio.charset.StandardCharsets;

/**
 * EDIPartyName ::= SEQUENCE {
 *   nameAssigner [0] DirectoryString OPTIONAL,
 *   partyName    [1] DirectoryString }
 *
 * The DirectoryString values are kept as text; encode writes them as UTF8String.
 */
class EDIPartyName {

	private String nameAssigner = null;
	private String partyName = null;

	/**
	 * Decode the [5]-tagged element of a GeneralName
	 */
	public EDIPartyName( BER src )
		throws CodingException
	{
		decode( src );
	}

	public EDIPartyName( String partyName ) {
		this.partyName = partyName;
	}

	public void decode( BER src )
		throws CodingException
	{
		if (!src.isConstructed())
			throw new CodingException( "Illegal encoding of EDIPartyName" );
		for (int i = 0; i < src.berObjs.size(); i++) {
			BER part = (BER) src.berObjs.elementAt( i );
			// each field is an explicitly tagged CHOICE, so the string is the first child
			if (part.getTagClass() != BER.CONTEXT || !part.isConstructed() || part.berObjs.size() == 0)
				throw new CodingException( "Illegal encoding of EDIPartyName" );
			String value = new String( ((BER) part.berObjs.elementAt( 0 )).data, StandardCharsets.UTF_8 );
			if (part.getTagID() == 0) nameAssigner = value;
			else if (part.getTagID() == 1) partyName = value;
		}
		if (partyName == null)
			throw new CodingException( "No partyName in EDIPartyName" );
	}

	public BER encode()
		throws CodingException
	{
		BER retval = new BER( BER.SEQUENCE );
		if (nameAssigner != null)
			retval.add( BER.newUTF8String( nameAssigner ).makeExplicit( 0 ) );
		retval.add( BER.newUTF8String( partyName ).makeExplicit( 1 ) );
		return retval;
	}

	public String toString() {
		return nameAssigner == null ? partyName : nameAssigner + ": " + partyName;
	}

}
