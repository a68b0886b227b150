/*
 * Pairs an encryption AlgorithmIdentifier with the encrypted bytes and maps the pair to and from a
 * two-element BER SEQUENCE. PrivateKeyInfo creates one when it encrypts a key and decodes one when
 * it reads a key back.
 */
package com.dordanor.pkcs8;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;

/**
 * EncryptedPrivateKeyInfo
 *  
 *    EncryptedPrivateKeyInfo ::= SEQUENCE {
 *            encryptionAlgorithm algorithmIdentifier,
 *            encryptedData OCTET STRING }
 *
 */
class EncryptedPrivateKeyInfo {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public AlgorithmIdentifier encryptionAlgorithm;
    public byte[] encryptedData;

    public EncryptedPrivateKeyInfo(BER ber) throws CodingException {
        this.decode(ber);
    }

    public EncryptedPrivateKeyInfo(AlgorithmIdentifier ai, byte[] data) {
        encryptionAlgorithm = ai;
        encryptedData = data;
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_(BER.SEQUENCE);
        BER seqObj;
        // Elements are taken by position, so a sequence with fewer than two elements fails here
        // instead of leaving a field null.
        seqObj = (BER) ber.berObjs.elementAt(0);
        encryptionAlgorithm = new AlgorithmIdentifier(seqObj);
        BER octObj = (BER) ber.berObjs.elementAt(1);
        // The second element must carry tag 4, the universal OCTET STRING tag.
        octObj.assert_(4);
        encryptedData = octObj.data;
    }

    public BER encode() throws CodingException {
        BER ber = new BER(BER.SEQUENCE);
        BER seqObj = encryptionAlgorithm.encode();
        ber.add(seqObj);
        ber.add(BER.newOctetString(encryptedData));
        return ber;
    }
}
