package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The OtherKeyAttribute is used to specify other information associated wiht an ecnrypted content
 * OtherKeyAttribute ::= SEQUENCE { keyAttrId OBJECT IDENTIFIER, keyAttr ANY DEFINED
 * BY keyAttrId OPTIONAL }
 */
public class OtherKeyAttribute {
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    /**
     * keyAttrId holds the text form returned by getObjectIdentifier.
     */
    public String keyAttrId=null;
    /**
     * Kept as undecoded BER because its type depends on keyAttrId.
     */
    public BER keyAttr=null;

    public OtherKeyAttribute() {}

    public OtherKeyAttribute(BER ber) throws CodingException {
        decode(ber);
    }

    public OtherKeyAttribute(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_ (BER.SEQUENCE);	// SEQUENCE

        Enumeration omental = ber.berObjs.elements();
        BER tmp = null;
        byte[] bytes = null;

        // An empty SEQUENCE leaves both fields null, although the syntax makes keyAttrId
        // mandatory.
        if (!omental.hasMoreElements()) {
            return;
        }

        //
        // keyAttrId OBJECT IDENTIFIER,
        tmp = (BER)omental.nextElement();
        bytes = tmp.data;
        // The first element must be an OBJECT IDENTIFIER, or assert_ throws.
        tmp.assert_ (BER.OBJECT_IDENTIFIER);	// OBJECT IDENTIFIER

        this.keyAttrId = tmp.getObjectIdentifier();

        if (!omental.hasMoreElements()) {
            return;
        }

        //
        // keyAttr ANY DEFINED BY keyAttrId OPTIONAL }
        tmp = (BER)omental.nextElement();
        // The second element is stored without any tag check. encode adds this same stored element
        // as the second field.
        bytes = tmp.data;
        // ANY

        this.keyAttr = tmp;
    }

    /**
     * Decode a encoded OtherKeyAttribute BER object from the contents of this object.
     * @param is InputStream containing an encoded OtherKeyAttribute structure.
     * @throws CodingException on a parsing error.
     * @throws IOException if an IO error occurs reading the encoded object.
     */
    public void decode(InputStream is) throws IOException, CodingException {
        BER ber = BER.parse(is);
        decode(ber);
    }

    /**
     * Encode a BER object from the contents of this OtherKeyAttribute class.
     * @returns The BER object for this OtherKeyAttribute class.
     * @throws CodingException if a field cannot be encoded.
     */
    public BER encode()
                throws CodingException {
        // keyAttrId is always added. keyAttr is added only when non-null.
        BER ber = new BER(BER.SEQUENCE);	// SEQUENCE

        // 1. keyAttrId OBJECT IDENTIFIER,
        ber.add (BER.newObjectIdentifier(this.keyAttrId));

        // 2. keyAttr ANY DEFINED BY keyAttrId OPTIONAL }
        if (this.keyAttr!=null) {
            ber.add (this.keyAttr);
        }

        return ber;
    }

    /**
     * Encode a BER object from the contents of this OtherKeyAttribute and write it to the output stream
     * @param o The output stream to write the encoded object to.
     * @throws CodingException if BER field cannot be encoded
     * @throws IOException if an IO error occurs writing the encoded output.
     */
    public void encode(OutputStream o) throws CodingException, IOException {
        BER ber = encode();
        ber.write(o);
    }

    public String toString() {
        return toString(0);
    }

    /**
     * Field lines use the header's indentation (two spaces per level). keyAttr is rendered one
     * level deeper.
     */
    public String toString(int n) {
        int i, prefix=n+n;
	char[] pstr = new char[prefix];
	for (i=0; i<prefix; i++) { pstr[i] = ' '; }
        String p = new String(pstr);
        StringBuffer sb = new StringBuffer();

        sb.append(p+"OtherKeyAttribute {\n");
        if (keyAttrId!=null) {
            sb.append(p).append("keyAttrId: ");
            sb.append(keyAttrId);
            sb.append("\n");
        }
        if (keyAttr!=null) {
            sb.append(p+"keyAttr {\n");
            sb.append(keyAttr.toString(n+1));
            sb.append(p+"}\n");
        }
        sb.append(p+"}\n");

        return sb.toString();
    }
}
