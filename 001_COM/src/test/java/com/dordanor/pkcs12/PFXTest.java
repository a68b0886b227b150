/*
 * Checks that PFX.getKey derives the same key and IV as the JDK's PKCS#12 password-based 3DES, by
 * decrypting JDK ciphertext with plain DESede/CBC keyed from getKey.
 */
package com.dordanor.pkcs12;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class PFXTest {

    /** A salt whose key blocks overflow as signed numbers: the JDK's PKCS#12 3DES must decrypt with getKey's key and IV. */
    @Test
    void getKeyMatchesTheJdkPkcs12Derivation() throws Exception {
        byte[] salt = HexFormat.of().parseHex("b15d7bf2fc0c34e9");
        byte[] data = "0123456789abcdef".getBytes();
        Cipher jdk = Cipher.getInstance("PBEWithSHA1AndDESede");
        jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
            .generateSecret(new PBEKeySpec("secret".toCharArray())), new PBEParameterSpec(salt, 1));
        byte[] enc = jdk.doFinal(data);

        byte[] pw = PFX.asc2unicode("secret".getBytes());
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // Identifier 1 asks for key material and 2 for the IV, as PKCS#12 numbers them; 192 bits
        // give the 24-byte DESede key and 64 bits the 8-byte IV, both using the JDK's salt and its
        // iteration count of 1.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PFX.getKey((byte) 1, "SHA1", pw, salt, 1, 192), "DESede"),
            new IvParameterSpec(PFX.getKey((byte) 2, "SHA1", pw, salt, 1, 64)));
        assertArrayEquals(data, des.doFinal(enc));
    }
}
