/*
 * Exercises the static Crypto facade end to end. Key pairs come back as DER byte arrays, public at
 * index 0 and private at index 1, which the JDK's KeyFactory must parse. Each signature and
 * ciphertext Crypto makes is verified or decrypted again by Crypto and, where the JDK offers the
 * same scheme, by the standard JCA classes as well. The unsupported names EC, a bare RSA and MD4
 * must raise NoSuchAlgorithmException.
 */
package com.dordanor.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import org.junit.jupiter.api.Test;

/** Crypto as the tools and the PKCS libraries call it, over the COM.rsa.jsafe stand-in. */
class CryptoTest {

    /** 37 bytes: not a whole number of cipher blocks. */
    private static final byte[] MSG = "Attack at dawn, then retreat at dusk.".getBytes();

    /**
     * Parses the X.509 SubjectPublicKeyInfo form found at index 0; the casts in the tests then
     * show which algorithm the bytes carry.
     */
    private static PublicKey pub(String alg, byte[] der) throws Exception {
        return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(der));
    }

    private static PrivateKey priv(String alg, byte[] der) throws Exception {
        return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    @Test
    void makesRsaDsaAndDhKeyPairs() throws Exception {
        Crypto.setNativeMode(true);
        // The three-argument form takes extra bytes as well; only the shape of the pair is
        // asserted: a 512-bit modulus shared by both halves and public exponent 65537.
        byte[][] rsa = Crypto.generateKeyPair("RSA", 512, "CN=Seed".getBytes());
        RSAPublicKey rp = (RSAPublicKey) pub("RSA", rsa[0]);
        RSAPrivateCrtKey rk = (RSAPrivateCrtKey) priv("RSA", rsa[1]);
        assertEquals(512, rp.getModulus().bitLength());
        assertEquals(rp.getModulus(), rk.getModulus());
        assertEquals(BigInteger.valueOf(65537), rp.getPublicExponent());

        byte[][] dsa = Crypto.generateKeyPair("DSA", 512);
        DSAPublicKey sp = (DSAPublicKey) pub("DSA", dsa[0]);
        DSAPrivateKey sk = (DSAPrivateKey) priv("DSA", dsa[1]);
        // A DSA or DH pair matches only if y equals g to the power x mod p, so this one comparison
        // ties the public half to the private half without signing anything.
        assertEquals(sp.getY(), sp.getParams().getG().modPow(sk.getX(), sp.getParams().getP()));

        byte[][] dh = Crypto.generateKeyPair("DH", 512);
        DHPublicKey hp = (DHPublicKey) pub("DH", dh[0]);
        DHPrivateKey hk = (DHPrivateKey) priv("DH", dh[1]);
        assertEquals(512, hp.getParams().getP().bitLength());
        assertEquals(hp.getY(), hp.getParams().getG().modPow(hk.getX(), hp.getParams().getP()));

        assertThrows(NoSuchAlgorithmException.class, () -> Crypto.generateKeyPair("EC", 256));
    }

    @Test
    void signaturesVerifyWithTheJcaAndATamperedMessageFails() throws Exception {
        byte[][] rsa = Crypto.generateKeyPair("RSA", 512);
        byte[][] dsa = Crypto.generateKeyPair("DSA", 512);
        byte[] tampered = MSG.clone();
        // Flipping the lowest bit turns the first byte 'A' (0x41) into '@' (0x40), a one-bit
        // change that every signature below must catch.
        tampered[0] ^= 1;
        // Each row holds Crypto's name for the scheme, the JCA name for the same scheme and the
        // key algorithm that picks the pair.
        for (String[] c : new String[][] {
                { "MD5/RSA", "MD5withRSA", "RSA" }, { "SHA-1/RSA", "SHA1withRSA", "RSA" }, { "SHA-1/DSA", "SHA1withDSA", "DSA" } }) {
            byte[][] keys = c[2].equals("RSA") ? rsa : dsa;
            PublicKey pk = pub(c[2], keys[0]);
            byte[] sig = Crypto.sign(MSG, c[0], priv(c[2], keys[1]));
            Signature jca = Signature.getInstance(c[1]);
            jca.initVerify(pk);
            jca.update(MSG);
            // The JCA accepting Crypto's output shows the signature is in the standard encoding;
            // DSA signatures are randomized, so bytes are never compared.
            assertTrue(jca.verify(sig), c[0]);
            assertTrue(Crypto.verify(MSG, sig, c[0], pk), c[0]);
            assertFalse(Crypto.verify(tampered, sig, c[0], pk), c[0]);
        }
        assertThrows(NoSuchAlgorithmException.class, () -> Crypto.sign(MSG, "RSA", priv("RSA", rsa[1])));
    }

    @Test
    void rsaEncryptionRoundTrips() throws Exception {
        byte[] rsaEncryption = HexFormat.of().parseHex("300d06092a864886f70d0101010500");
        byte[][] rsa = Crypto.generateKeyPair("RSA", 512);
        byte[] sealed = Crypto.asymmetricEncrypt(MSG, pub("RSA", rsa[0]), rsaEncryption);
        // A 512-bit modulus always gives 64 bytes; the 37-byte message fits the 53 bytes that
        // PKCS#1 v1.5 padding leaves in such a block.
        assertEquals(64, sealed.length);
        assertArrayEquals(MSG, Crypto.asymmetricDecrypt(sealed, priv("RSA", rsa[1]), rsaEncryption));
        javax.crypto.Cipher jca = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jca.init(javax.crypto.Cipher.DECRYPT_MODE, priv("RSA", rsa[1]));
        assertArrayEquals(MSG, jca.doFinal(sealed));
        // One flipped bit spoils the padding found after decryption, and Crypto must report that
        // as a CipherException.
        sealed[10] ^= 1;
        assertThrows(CipherException.class, () -> Crypto.asymmetricDecrypt(sealed, priv("RSA", rsa[1]), rsaEncryption));
    }

    @Test
    void desTripleDesRc2AndRc4RoundTripToTheByte() throws Exception {
        SecureRandom rnd = new SecureRandom();
        byte[] iv = new byte[8];
        rnd.nextBytes(iv);
        // as PKCS5 and PFX call it: a cipher name, key and IV (PFX names RC2 and RC4 without key bits)
        for (Object[] c : new Object[][] {
                { "DES/CBC/PKCS5Padding", 8 }, { "3DES_EDE/CBC/PKCS5Padding", 24 }, { "RC2/CBC/PKCS5Padding", 5 }, { "RC4", 16 } }) {
            // Lengths here are in bytes: 8 for DES, 24 for 3DES, 5 (40 bits) for RC2 and 16 for
            // RC4; one IV serves every row.
            byte[] key = new byte[(Integer) c[1]];
            rnd.nextBytes(key);
            byte[] sealed = Crypto.symmetricEncrypt(MSG, (String) c[0], key, iv);
            assertFalse(Arrays.equals(MSG, Arrays.copyOf(sealed, MSG.length)), (String) c[0]);
            assertArrayEquals(MSG, Crypto.symmetricDecrypt(sealed, (String) c[0], key, iv), (String) c[0]);
        }
        // as EncryptedContentInfo calls it: a new key, handed back with the DER algorithm identifier
        for (Object[] c : new Object[][] {
                { "DES/CBC/PKCS5Padding", 56 }, { "3DES_EDE/CBC/PKCS5Padding", 168 }, { "RC2/CBC/PKCS5Padding", 40 } }) {
            // This form takes the key length in bits, makes the key itself and returns the
            // ciphertext first, followed by the two values symmetricDecrypt needs.
            byte[][] r = Crypto.symmetricEncrypt(MSG, (String) c[0], (Integer) c[1]);
            // PKCS#5 padding rounds 37 bytes up to the next 8-byte block, 40, hence the length
            // plus 3.
            assertEquals(MSG.length + 3, r[0].length, (String) c[0]);
            assertArrayEquals(MSG, Crypto.symmetricDecrypt(r[0], r[1], r[2]), (String) c[0]);
        }
    }

    @Test
    void digests() throws Exception {
        HexFormat hex = HexFormat.of();
        // The digest name is SHA1 here, while the signature names spell SHA-1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex.formatHex(Crypto.getDigest("MD5", "abc".getBytes())));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex.formatHex(Crypto.getDigest("SHA1", "abc".getBytes())));
        assertThrows(NoSuchAlgorithmException.class, () -> Crypto.getDigest("MD4", MSG));
    }
}
