/*
 * Produces and checks RSA signatures over the MD5 digest followed by the SHA digest of the signed
 * data. Data fed through the update overloads goes into two running hashes, which setHashes can
 * replace with hash objects that already hold data. sign and verify finish both hashes, join them
 * into one block and pass it to a JSAFE RSA signature engine that hashes nothing itself and only
 * applies PKCS#1 block type 01 padding. initSign or initVerify must be called before sign or
 * verify.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_Signature;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.SSLException;

/**
 * An RSA signature over the concatenated MD5 and SHA hashes, with PKCS#1
 * block type 01 padding, using a JSAFE signature object.
 */
class RSASignature implements JSignature {

    /**
     * JSAFE engine doing the RSA step on the joined digest block.
     */
    private JSAFE_Signature rsa;

    /**
     * Running MD5 hash over the signed data; it can be swapped out by setHashes.
     */
    private JHash md5 = JHashAlgorithm.MD5.getHash();

    /**
     * Running SHA hash over the signed data; it can be swapped out by setHashes.
     */
    private JHash sha = JHashAlgorithm.SHA.getHash();

    /**
     * Underlying JSAFE "hardware"
     */
    private String device;

    /**
     * Constructor
     */
    public RSASignature(String device) throws SSLException {

        try {
            // "NoDigest" is needed because the digests are computed here from the md5 and sha
            // fields, so the engine must sign the joined block as given.
            this.rsa = JSAFE_Signature.getInstance("NoDigest/RSA/PKCS1Block01Pad", device);
        } catch (Exception e) {
          throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }

    }

    /**
     * JSignature
     */
    public final void initSign(JPrivateKey key) throws SSLException {
        try {
            // Signing draws randomness from the shared GlobalRandom.prng, and a key that is not a
            // JKey ends up as a fatal alert.
            rsa.signInit(((JKey)key).getPrivateKey(), GlobalRandom.prng);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void initVerify(JPublicKey key) throws SSLException {
        try {
            rsa.verifyInit(((JKey)key).keyPair.getPublicKey(), GlobalRandom.prng);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void update(byte b) throws SSLException {
        // Each update feeds the same bytes to both hashes so that they stay over identical input.
        md5.update(b);
        sha.update(b);
    }

    /**
     * JSignature
     */
    public final void update(byte[] data) throws SSLException {
        md5.update(data);
        sha.update(data);
    }

    /**
     * JSignature
     */
    public final void update(byte[] data, int off, int len)
            throws SSLException {
        md5.update(data, off, len);
        sha.update(data, off, len);
    }

    /**
     * JSignature
     */
    public final void update(byte[] data1, byte[] data2)
            throws SSLException {
        // Here the two hashes get different input: data1 goes only to MD5 and data2 only to SHA.
        md5.update(data1);
        sha.update(data2);
    }

    /**
     * JSignature
     */
    public final void setHashes(JHash md5, JHash sha) {
        // The given objects replace the running hashes, so any earlier updates to the old ones no
        // longer count toward the signature.
        this.md5 = md5;
        this.sha = sha;
    }

    /**
     * JSignature
     */
    public byte[] sign() throws SSLException {
        byte[] md5hash = md5.hash();
        byte[] shahash = sha.hash();

        // For example, a 16-byte MD5 digest and a 20-byte SHA-1 digest give a 36-byte block, with
        // MD5 in bytes 0 to 15 and SHA in bytes 16 to 35.
        byte[] rsaInput = new byte[md5hash.length + shahash.length];
        System.arraycopy(md5hash, 0, rsaInput, 0, md5hash.length);
        System.arraycopy(shahash, 0, rsaInput, md5hash.length, shahash.length);

        try {
            // The block goes to the engine in one update, and signFinal pads it with block type 01
            // and applies the private key.
            rsa.signUpdate(rsaInput, 0, rsaInput.length);
            return rsa.signFinal();
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }

    }

    /**
     * JSignature
     */
    public boolean verify(byte[] signature) throws SSLException {

        byte[] md5hash = md5.hash();
        byte[] shahash = sha.hash();

        // The block is built in the same order as in sign, MD5 first, which is needed for a
        // signature made by sign to verify.
        byte[] rsaInput = new byte[md5hash.length + shahash.length];
        System.arraycopy(md5hash, 0, rsaInput, 0, md5hash.length);
        System.arraycopy(shahash, 0, rsaInput, md5hash.length, shahash.length);

        try {
            rsa.verifyUpdate(rsaInput, 0, rsaInput.length);
            // A mismatch returns false, and engine errors become a fatal alert.
            return rsa.verifyFinal(signature, 0, signature.length);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }

    }
}
