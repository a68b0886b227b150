package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The MailListKeyIdentifier type produces a value for the KEKIdentifier field in the KEKRecipientInfo type.
 * MailListKeyIdentifier ::= SEQUENCE { kekIdentifier OCTET STRING, date GeneralizedTime
 * OPTIONAL, other OtherKeyAttribute OPTIONAL }
 */
public class MailListKeyIdentifier {
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    public String kekIdentifier=null;
    public String date=null;
    public OtherKeyAttribute other=null;

    public MailListKeyIdentifier() {}

    public MailListKeyIdentifier(BER ber) throws CodingException {
        decode(ber);
    }

    public MailListKeyIdentifier(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    /**
     * Elements are read by position, and decoding stops at the first missing one. An empty
     * SEQUENCE leaves every field null. A second element that is not a GeneralizedTime is
     * decoded as the other field.
     */
    public void decode(BER ber) throws CodingException {
        ber.assert_ (BER.SEQUENCE);	// SEQUENCE

        Enumeration omental = ber.berObjs.elements();
        BER tmp = null;
        byte[] bytes = null;

        if (!omental.hasMoreElements()) {
            return;
        }

        //
        // kekIdentifier OCTET STRING,
        tmp = (BER)omental.nextElement();
        bytes = tmp.data;
        tmp.assert_ (4);	// OCTET STRING

        // The key identifier bytes become text using the platform default charset.
        this.kekIdentifier = new String(bytes);

        if (!omental.hasMoreElements()) {
            return;
        }

        //
        // date GeneralizedTime OPTIONAL,
        tmp = (BER)omental.nextElement();
        bytes = tmp.data;
        boolean hasDate = true;
        try {
            tmp.assert_ (24);	// GeneralizedTime
        } catch (CodingException e) {
            hasDate = false;
        }

        if (hasDate) {
            // The date is kept as the GeneralizedTime text, without parsing.
            this.date = new String(bytes);

            if (!omental.hasMoreElements()) {
                return;
            }

            //
            // other OtherKeyAttribute OPTIONAL
            tmp = (BER)omental.nextElement();
            bytes = tmp.data;
        }

        // The element after the optional date is decoded as an OtherKeyAttribute; that
        // constructor checks the SEQUENCE tag.
        this.other = new OtherKeyAttribute(tmp);
    }

    /**
     * Decode a encoded MailListKeyIdentifier BER object from the contents of this object.
     * @param is InputStream containing an encoded MailListKeyIdentifier structure.
     * @throws CodingException on a parsing error.
     * @throws IOException if an IO error occurs reading the encoded object.
     */
    public void decode(InputStream is) throws IOException, CodingException {
        BER ber = BER.parse(is);
        decode(ber);
    }

    /**
     * Encode a BER object from the contents of this MailListKeyIdentifier class.
     * @returns The BER object for this MailListKeyIdentifier class.
     * @throws CodingException if a field cannot be encoded.
     */
    public BER encode()
                throws CodingException {
        // kekIdentifier is always added, while date and other are added only when non-null, in the
        // order the syntax gives.
        BER ber = new BER(BER.SEQUENCE);	// SEQUENCE

        // 1. kekIdentifier OCTET STRING,
        ber.add (BER.newOctetString (kekIdentifier));

        // 2. date GeneralizedTime OPTIONAL,
        if (this.date!=null) {
            ber.add (BER.newGeneralizedTime(this.date));
        }

        // 3. other OtherKeyAttribute OPTIONAL
        if (this.other!=null) {
            ber.add (other.encode());
        }

        return ber;
    }

    /**
     * Encode a BER object from the contents of this MailListKeyIdentifier and write it to the output stream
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
     * Field lines use the header's own indentation (two spaces per level). A nested other block is
     * indented one level deeper.
     */
    public String toString(int n) {
        int i, prefix=n+n;
	char[] pstr = new char[prefix];
	for (i=0; i<prefix; i++) { pstr[i] = ' '; }
        String p = new String(pstr);
        StringBuffer sb = new StringBuffer();

        sb.append(p+"MailListKeyIdentifier {\n");
        if (kekIdentifier!=null) {
            sb.append(p).append("kekIdentifier: ");
            sb.append(kekIdentifier);
            sb.append("\n");
        }
        if (date!=null) {
            sb.append(p).append("date: ");
            sb.append(date);
            sb.append("\n");
        }
        if (other!=null) {
            sb.append(p+"other {\n");
            sb.append(other.toString(n+1));
            sb.append(p+"}\n");
        }
        sb.append(p+"}\n");

        return sb.toString();
    }
}
