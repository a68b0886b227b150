/*
 * Checks CBC and EDE against the JDK's DESede. A CBC over an EDE of three single-DES ciphers must
 * match DESede/CBC for the same 24-byte key and IV. It must decrypt back to the clear text both
 * into a new array and in place, and a bare EDE must match DESede/ECB. The DES helper runs the
 * JDK's DES/ECB one block at a time with the inherited key field.
 */
package com.dordanor.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;
import java.util.HexFormat;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** CBC and EDE over a block cipher the caller hands in. */
class CBCTest {

    /** The caller's block cipher: single DES, one block at a time. */
    static class DES extends BlockCipher {
        DES() {
            blocksize = 8;
        }

        private void run(int mode, byte[] in, int io, byte[] out, int oo) throws CipherException {
            try {
                // Each call builds and keys a fresh JDK cipher, so no state is carried between
                // blocks; ECB with no padding maps exactly the 8 bytes at io to 8 bytes at oo.
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "DES"));
                c.doFinal(in, io, 8, out, oo);
            } catch (GeneralSecurityException e) {
                throw new CipherException(e.toString());
            }
        }

        public void encryptBlock(byte[] in, int io, byte[] out, int oo) throws CipherException {
            run(javax.crypto.Cipher.ENCRYPT_MODE, in, io, out, oo);
        }

        public void decryptBlock(byte[] in, int io, byte[] out, int oo) throws CipherException {
            run(javax.crypto.Cipher.DECRYPT_MODE, in, io, out, oo);
        }

        public String getAlgorithm() {
            return "DES";
        }
    }

    @Test
    void cbcOverEdeIsTripleDesCbc() throws Exception {
        byte[] key = HexFormat.of().parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");
        byte[] iv = HexFormat.of().parseHex("1234567890abcdef");
        byte[] clear = "Now is the time for all good men".getBytes(); // 32 bytes, four blocks
        CBC cbc = new CBC(new EDE(new DES(), new DES(), new DES()), iv);
        byte[] sealed = new byte[clear.length];
        cbc.encrypt(clear, sealed, key);

        javax.crypto.Cipher jca = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
        jca.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        assertArrayEquals(jca.doFinal(clear), sealed);

        // initialize puts the chain back at the IV before each decryption; decrypt takes no key,
        // so it reuses the key that encrypt set.
        cbc.initialize(iv);
        byte[] opened = new byte[sealed.length];
        cbc.decrypt(sealed, opened);
        assertArrayEquals(clear, opened);
        cbc.initialize(iv);
        cbc.decrypt(sealed, sealed); // in place
        assertArrayEquals(clear, sealed);

        EDE ede = new EDE(new DES(), new DES(), new DES());
        ede.encrypt(clear, sealed, key);
        jca = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
        jca.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        assertArrayEquals(jca.doFinal(clear), sealed);

        // 12 bytes is not a whole number of 8-byte blocks, and a 7-byte IV is not one block, so
        // both calls must be refused.
        assertThrows(CipherException.class, () -> cbc.encrypt(new byte[12], new byte[12]));
        assertThrows(CipherException.class, () -> cbc.initialize(new byte[7]));
    }
}
