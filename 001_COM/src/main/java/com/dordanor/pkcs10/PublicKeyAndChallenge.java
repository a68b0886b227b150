package com.dordanor.pkcs10;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.PublicKeyInfo;

import java.util.Enumeration;

/**
 * A challenge password is sent to the 'cert issuer' by way of this
 * object.
 *
 *<pre>
 *   PublicKeyAndChallenge ::= SEQUENCE {
 *     spki SubjectPublicKeyInfo,
 *     challenge IA5String
 *   }
 *
 *   SubjectPublicKeyInfo ::= SEQUENCE {
 *     algorithm AlgorithmIdentifier,
 *     subjectPublicKey BIT STRING }
 *
 *   AlgorithmIdentifier ::= SEQUENCE {
 *     algorithm OBJECT IDENTIFIER,
 *     parameters EXPLICIT ANY OPTIONAL }
 *</pre>
 */
class PublicKeyAndChallenge {

    private static final String cp =
        "JKIX, copyright, 1998, Acme Software";

    // ASN
    PublicKeyInfo  spki = null;
    /**
     * Null until set or decoded.
     */
    String challenge;

    /**
     * Constructor
     */
    public PublicKeyAndChallenge() {}

    /**
     * Constructor
     */
    public PublicKeyAndChallenge(BER ber)
        throws CodingException {

        decode(ber);
    }

    /**
     * Method to decode
     * @throws CodingException
     */
    public void decode(BER ber)
        throws CodingException {

        // SEQUENCE
        ber.assert_(BER.SEQUENCE);

        // No size check here. Fewer than two elements makes nextElement throw
        // NoSuchElementException, and extra elements are ignored.
        Enumeration enumer = ber.berObjs.elements();

        Object ooo;
        BER mbrBer;

        ooo = enumer.nextElement();
        mbrBer = (BER)ooo;
        spki = new PublicKeyInfo(mbrBer);

        ooo = enumer.nextElement();
        mbrBer = (BER)ooo;
        // IA5String
        mbrBer.assert_(22);

        // new String(byte[]) decodes with the platform default charset. IA5 content is limited to
        // ASCII.
        challenge = new String(mbrBer.data);

        return;
    }

    /**
     * Method to encode
     * @return BER containing ASN.1 encoding
     * @throws CodingException
     */
    public BER encode()
        throws CodingException {

        // SEQUENCE
        BER ber = new BER(BER.SEQUENCE);

        // spki must be set before encoding, as it is dereferenced here.
        ber.add(spki.encode());

        BER ia5Ber = BER.newIA5String(challenge);
        ber.add(ia5Ber);

        return ber;
    }

    /**
     * Method to produce string version of object
     * @return String
     */
    public String toString() {

        return toString(0);
    }

    /**
     * Method to produce string version of object
     * @return String
     */
    public String toString(int i) {

        int ii = i + i;

        char[] indentation = new char[ii];

        for (int e = 0; e < ii; e++) {
            indentation[e] = ' ';
        }

        String ind = new String(indentation);

        String nl = System.getProperty("line.separator");

        StringBuffer  sb = new StringBuffer();

        sb.append(ind).append("PublicKeyAndChallenge = {").append(nl);

        // Requires spki to be set.
        sb.append(spki.toString(i+1));

        sb.append(ind).append("  " +
            "challenge: " + challenge).append(nl);

        sb.append(ind).append("}").append(nl);

        return sb.toString();
    }
}
