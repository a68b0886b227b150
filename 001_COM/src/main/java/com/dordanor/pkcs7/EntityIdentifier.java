package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The EntityIdentifier type identifies a sender/recipient of CMS information.
 * EntityIdentifier ::= IssuerAndSerialNumber | SubjectKeyIdentifier
 * SubjectKeyIdentifier ::= OCTET STRING
 */
public class EntityIdentifier {
    /**
     * Fixed text that no method in this class reads.
     */
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    public IssuerAndSerialNumber issuerAndSerialNumber=null;
    public String subjectKeyIdentifier=null;

    public EntityIdentifier() {}

    public EntityIdentifier(BER ber) throws CodingException {
        decode(ber);
    }

    public EntityIdentifier(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    /**
     * Tries IssuerAndSerialNumber first and falls back to an OCTET STRING subjectKeyIdentifier;
     * any CodingException from the first attempt is swallowed. A successful decode sets only one
     * of the two fields, and if neither form matches it throws "type not match".
     */
    public void decode(BER ber) throws CodingException {
        try {
            byte[] tmp = ber.data;
            issuerAndSerialNumber = new IssuerAndSerialNumber(ber);
            return;
        } catch (CodingException e) {}
        try {
            byte[] tmp = ber.data;
            ber.assert_ (4);	// OCTET STRING
            // Each byte becomes one char (ISO-8859-1), so any key identifier is kept as it is.
            subjectKeyIdentifier = new String (tmp, StandardCharsets.ISO_8859_1);
            return;
        } catch (CodingException e) {}
        throw new CodingException("type not match");
    }

    public void decode(InputStream is) throws IOException, CodingException {
        BER ber = BER.parse(is);
        decode(ber);
    }

    /**
     * Encode a BER object from the contents of this class.
     * @returns The BER object for this EntityIdentifier class.
     * @throws CodingException if this EntityIdentifier has no values set.
     */
    public BER encode() throws CodingException {
        // If both fields are set, issuerAndSerialNumber wins and subjectKeyIdentifier is not
        // encoded.
        BER ber = null;
        if (issuerAndSerialNumber!=null) {
            ber = issuerAndSerialNumber.encode();
        } else if (subjectKeyIdentifier!=null) {
            ber = BER.newOctetString (subjectKeyIdentifier.getBytes (StandardCharsets.ISO_8859_1));
        } else {
            throw new CodingException("type not match");
        }
        return ber;
    }

    /**
     * Encode a BER object from the contents of this EntityIdentifier and write it to the output stream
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
     * Indents by two spaces per level, so n=2 gives four spaces. Returns an empty string when
     * neither field is set.
     */
    public String toString(int n) {
        int i, prefix=n+n;
	char[] pstr = new char[prefix];
	for (i=0; i<prefix; i++) { pstr[i] = ' '; }
        String p = new String(pstr);
        StringBuffer sb = new StringBuffer();

        if (issuerAndSerialNumber!=null) {
            sb.append("issuerAndSerialNumber {\n");
            sb.append(issuerAndSerialNumber.toString(n+1));
            sb.append(p+"}\n");
        } else if (subjectKeyIdentifier!=null) {
            sb.append("subjectKeyIdentifier: ");
            sb.append(subjectKeyIdentifier);
            sb.append("\n");
        } else {
            return sb.toString();
        }

        return sb.toString();
    }
}
