/*
 * Holds a PBE salt and iteration count and converts them to and from a two-element BER SEQUENCE.
 */
package com.dordanor.pkcs5;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * <pre>
 *
 *  PBEParameter ::= SEQUENCE {
 *    salt OCTET STRING,
 *    IterationCount INTEGER
 *  }
 *  
 * </pre>
 */

public class PBEParameter {
    private static final String cp = "Sample toolkit, copyright, 1998, Sample Corp";

    public byte[] salt;
    public BigInteger iterationCount;

    public PBEParameter() {
    }

    public PBEParameter(BER b) throws CodingException {
	decode(b);
    }

    public PBEParameter(byte[] salt, int count) {
	this.salt = salt;
	this.iterationCount = BigInteger.valueOf(count);
    }

    public void decode(BER b) throws CodingException {
	b.assert_(BER.SEQUENCE); // SEQUENCE
	Enumeration content = b.berObjs.elements(); 
	// Both elements are required: a missing one ends decode with NoSuchElementException from the
	// enumeration, and a third one with CodingException.
	BER newBER = (BER) content.nextElement();
	newBER.assert_(4); // OCTET STRING
	salt = newBER.data;
	newBER = (BER) content.nextElement();
	// The count is taken from the second element's raw content bytes as a signed big-endian
	// integer.
	iterationCount = new BigInteger(newBER.data);
	if (content.hasMoreElements()) {
	    throw new CodingException("extra element in PBEParameter");
	}
    }

    public BER encode() throws CodingException {
	BER b = new BER(BER.SEQUENCE); // SEQUENCE
	b.add(BER.newOctetString(salt));
	b.add(BER.newInteger(iterationCount));
	return b;
    }
}
