/*
 * Holds a key-encryption algorithm identifier and a keying-material string, and converts them to
 * and from a BER SEQUENCE. decode takes the first element as an AlgorithmIdentifier and the
 * second, which must be an OCTET STRING, as the string. Either element may be absent, and then
 * that field keeps whatever value it had. encode writes both fields back in the same order, and
 * toString nests the algorithm's own text one level deeper.
 */
package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class UserKeyingMaterial {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public AlgorithmIdentifier keyEncryptionAlgorithm;

    public String ukm;

    public UserKeyingMaterial() {
        keyEncryptionAlgorithm = null;
        ukm = null;
    }

    public UserKeyingMaterial(BER ber) throws CodingException {
        this.decode(ber);
    }

    public UserKeyingMaterial(InputStream is) throws IOException, CodingException {
        this.decode(is);
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_(BER.SEQUENCE);

        Enumeration berObjs = ber.berObjs.elements();
        BER seqObj,octetObj;

        // An empty sequence returns here, so an object built from BER then keeps both fields null.
        if(!berObjs.hasMoreElements()) return;
        seqObj = (BER) berObjs.nextElement();
        byte[] seq_ = seqObj.data;
        keyEncryptionAlgorithm = new AlgorithmIdentifier(seqObj);

        if(!berObjs.hasMoreElements()) return;
        octetObj = (BER) berObjs.nextElement();
        byte[] octet_ = octetObj.data;
        // Tag 4 is the universal OCTET STRING tag, so any other element type is rejected here
        // after the algorithm has already been set.
        octetObj.assert_(4);
        // The octets are turned into text with the platform default charset.
        ukm = new String(octet_);

    }

    public void decode(InputStream is) throws IOException, CodingException {
        BER ber = BER.parse(is);
        this.decode(ber);
    }

    /**
     * Both fields must be set, because a null keyEncryptionAlgorithm fails on the encode call.
     */
    public BER encode() throws CodingException {
        BER ber = new BER(BER.SEQUENCE);
        ber.add(keyEncryptionAlgorithm.encode());
        ber.add(BER.newOctetString(ukm));
        return ber;
    }

    public void encode(OutputStream os) throws CodingException, IOException {
        this.encode().write(os);
    }

    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        // Two spaces of indent per level, so level 2 gives a prefix of 4 spaces.
        int s = level+level;
        char[] ca = new char[s];
        for(int i=0;i<s;i++) ca[i] = ' ';
        String ss = new String(ca);
        StringBuffer sb = new StringBuffer();
        sb.append(ss+"UserKeyingMaterial {\n");
        if(keyEncryptionAlgorithm != null) {
            sb.append(ss+"keyEncryptionAlgorithm {\n");
            sb.append(keyEncryptionAlgorithm.toString(level+1));
            sb.append(ss+"}\n");
        }
        if(ukm != null) {
            sb.append(ss+"ukm: ");
            sb.append(ukm);
            sb.append("\n");
        }
        sb.append(ss+"}\n");
        return sb.toString();
    }

}
