/*
 * Adapts a standard java.security.Signature engine to the JSignature interface, so that a JCA
 * algorithm can stand in where the RSA version is used. Data goes straight to the engine, which
 * does its own hashing. For the two-input forms, update(data1, data2) and setHashes, only the
 * SHA-side input is passed on. Key pairs come from JKey and are cast to JCA key types. Every
 * exception from the engine or a cast is turned into a fatal INTERNAL_ERROR alert.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JPrivateKey;
import COM.rsa.ssl.impl.JPublicKey;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.SSLException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * JSignature wrapping a java.security.Signature
 */
class SignatureSignature implements JSignature {
    /**
     * Wrapped signature engine
     */
    private Signature signature;

    /**
     * The engine must be bound with initSign or initVerify before any update; JCA rejects updates
     * before that, and the error becomes an alert.
     */
    public SignatureSignature(Signature signature) {
        this.signature = signature;
    }

    /**
     * JSignature
     */
    public final void initSign(JPrivateKey key) throws SSLException {
        try {
            // The key pair's private key must be a java.security.PrivateKey, or the cast fails and
            // becomes a fatal alert.
            signature.initSign((PrivateKey)((JKey)key).keyPair.getPrivateKey());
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
            // Likewise, the public key must be a java.security.PublicKey.
            signature.initVerify((PublicKey)((JKey)key).keyPair.getPublicKey());
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void update(byte b) throws SSLException {
        try {
            // Each update overload passes the bytes through unchanged and maps any failure to a
            // fatal alert.
            signature.update(b);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void update(byte[] data) throws SSLException {
        try {
            signature.update(data);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void update(byte[] data, int off, int len)
            throws SSLException {
        try {
            signature.update(data, off, len);
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public final void update(byte[] data1, byte[] data2)
            throws SSLException {
        // Only data2 reaches the engine; data1 is not used.
        this.update(data2);
    }

    /**
     * JSignature
     */
    public final void setHashes(JHash md5, JHash sha) throws SSLException {
        // Feeds the finished SHA digest to the engine as ordinary data rather than replacing any
        // state; md5 is not used, and a null digest becomes an alert through update.
        this.update(sha.hash());
    }

    /**
     * JSignature
     */
    public byte[] sign() throws SSLException {
        try {
            // Under the JCA contract, sign also resets the engine to its state just after
            // initSign, ready for new data with the same key.
            return signature.sign();
        } catch (Exception e) {
            throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
        }
    }

    /**
     * JSignature
     */
    public boolean verify(byte[] data) throws SSLException {
        try {
             // A signature that does not match returns false, while one the engine cannot parse
             // may throw, which becomes a fatal alert.
             return signature.verify(data);
         } catch (Exception e) {
             throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL,
                    AlertDescription.INTERNAL_ERROR);
         }
     }
}
