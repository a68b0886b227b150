/*
 * Wraps a JSAFE RSA asymmetric cipher for key-exchange encryption and decryption in the SSL layer.
 * The constructor obtains the engine. Then initEncrypt or initDecrypt binds it to a key, and
 * encrypt or decrypt runs a whole buffer through it in one update-and-final pass. Random bytes for
 * encryption come from the shared GlobalRandom.prng. Each JSAFE failure, and any runtime error in
 * these steps, is turned into a fatal INTERNAL_ERROR alert.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.ssl.GlobalRandom;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.AsymmetricCipher;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.SSLException;

import java.security.SecureRandom;

/**
 * An implementation of AsymmetricCipher using a JSAFE RSA cipher.
 */
class RSACipher implements AsymmetricCipher {
    /**
     * Cipher implementation using JSAFE
     */
    JSAFE_AsymmetricCipher rsa;

    /**
     * Underlying JSAFE "hardware"
     */
    private String device;

    /**
     * Constructor
     */
    public RSACipher(SecureRandom prng, String device) throws SSLException {
        try {
            // The engine is looked up by algorithm name on the given device, and any failure to
            // find it becomes a fatal alert.
            this.rsa = JSAFE_AsymmetricCipher.getInstance("RSA", device);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * Initialises this cipher for encryption with the given public key.
     */
    public final void initEncrypt(JPublicKey key) throws SSLException {
        try {
            // The key must be a JKey, since a ClassCastException is also caught by the catch below
            // and reported as a fatal alert.
            rsa.encryptInit(((JKey) key).getPublicKey(),GlobalRandom.prng);
        } catch (Exception e) {
             throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * Initialises this cipher for decryption with the given private key.
     */
    public final void initDecrypt(JPrivateKey key) throws SSLException {
        try {
            // Decryption takes the private half straight from the JKey's key pair.
            rsa.decryptInit(((JKey) key).keyPair.getPrivateKey());
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * Encrypts the whole input.
     */
    public final byte[] encrypt(byte[] input) throws SSLException {
        try {
            // The whole input is passed in one update, followed by encryptFinal, so one call
            // yields one complete ciphertext; initEncrypt must come first.
            rsa.encryptUpdate(input, 0, input.length);
            return rsa.encryptFinal();
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * Decrypts the whole buffer in one update-and-final pass after initDecrypt, and returns the
     * recovered bytes; a null buffer or engine error becomes a fatal alert.
     */
    public final byte[] decrypt(byte[] encrypted) throws SSLException {
        try {
            rsa.decryptUpdate(encrypted, 0, encrypted.length);
            return rsa.decryptFinal();
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }
}
