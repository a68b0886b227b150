/*
 * Base for signed ASN.1 structures laid out as a SEQUENCE of a to-be-signed part, an algorithm
 * identifier and a BIT STRING signature; subclasses turn the tbs BER to and from their own fields
 * through tbsDecode and tbsEncode. decode keeps the exact input bytes in parsedIn, and both encode
 * methods replay those bytes while they are set, so a decoded object re-encodes unchanged. sign
 * rebuilds tbs through tbsEncode, clears parsedIn and signs the tbs bytes with Crypto, after which
 * encode assembles a fresh SEQUENCE.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Enumeration;

public abstract class Signed {

    private static final String cp = "JKIX, copyright, 1998, Acme";


    protected AlgorithmIdentifier signatureAlgorithm = null;
    protected BER tbs = null;
    protected byte signature[] = null;
    /**
     * Set by decode and reset to null by sign.
     */
    protected byte[] parsedIn = null;
    public void decode(BER enc) throws CodingException {
        // The bytes are captured before any check, so a structure that later fails to decode still
        // leaves them set.
        parsedIn = enc.toByteArray();
        enc.assert_(BER.SEQUENCE);

        Enumeration e = enc.berObjs.elements();

        // get the tbs object, this is handled by a subclass
        tbs = (BER) e.nextElement();


        signatureAlgorithm = new AlgorithmIdentifier(
                (BER) e.nextElement());


        BER sig = (BER) e.nextElement();
        sig.assert_(BER.BIT_STRING);
        // The first content byte of a BIT STRING counts unused bits and is dropped, so a data
        // array of 5 bytes yields a 4-byte signature.
        signature = new byte[sig.data.length - 1];
        System.arraycopy(sig.data, 1, signature, 0, signature.length);


        if (e.hasMoreElements())
            throw new CodingException("Extra element in Signed object");
        // Runs only after all three elements are read, so the subclass sees tbs already set.
        tbsDecode();
    }


    public void decode(InputStream i) throws IOException, CodingException {
        decode(BER.parse(i));
    }


    public BER encode() throws CodingException {
        BER enc = null;


        if (parsedIn != null)
            enc = BER.parse(parsedIn);
        else {
            enc = new BER(BER.SEQUENCE);


            // tbsEncode must refresh tbs before it is added, because tbs is the first element.
            tbsEncode(); // encodes tbs


            enc.add(tbs);
            enc.add(signatureAlgorithm.encode());
            enc.add(BER.newBitString(signature));
        }
        return enc;
    }


    public void encode(OutputStream o) throws IOException, CodingException {
        if (parsedIn != null) {
            // Written straight from the stored bytes with no reparse.
            o.write(parsedIn);
            return;
        }


        this.encode().write(o);
    }


    public byte[] getSignature() {
        return signature == null ? null : signature.clone();
    }


    public AlgorithmIdentifier getSignatureAlgorithm() {
        try {
            return signatureAlgorithm == null ? null :
                (AlgorithmIdentifier) signatureAlgorithm.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }


    public String getSignatureAlgorithmName() {
        return (signatureAlgorithm == null ? null :
                signatureAlgorithm.getName());
    }


    public BER getTBS() {
        return (tbs == null ? null : (BER) tbs.clone());
    }


    public void sign(String alg, PrivateKey signer) throws CodingException,
            NoSuchAlgorithmException, KeyException, SignatureException {
        tbsEncode(); // encodes tbs
        parsedIn = null;


        if (alg != null)
            signatureAlgorithm = new AlgorithmIdentifier(alg);
        else
            throw new CodingException("No algorithm name provided!");


        // Signs the bytes of the tbs just rebuilt, so any later field change needs another call to
        // sign.
        signature = Crypto.sign(
                tbs.toByteArray(), alg, signer);
    }


    public boolean verify(String alg, PublicKey signer)
            throws CodingException, NoSuchAlgorithmException, KeyException,
            SignatureException {
        // Refreshes the subclass fields from tbs, then checks the signature over the tbs bytes
        // using the given algorithm name rather than the stored signatureAlgorithm.
        tbsDecode();
        return Crypto.verify(
                tbs.toByteArray(), signature, alg, signer);
    }


    public abstract void tbsDecode() throws CodingException;


    public abstract void tbsEncode() throws CodingException;
}
