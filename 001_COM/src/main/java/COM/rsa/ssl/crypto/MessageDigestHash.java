/*
 * Adapts a JSAFE message digest to the JHash interface used by the SSL layer. As with the HMAC
 * wrapper, every update overload goes through the three-argument form, which starts the digest
 * lazily if JSAFE reports it as not in use. hash() finishes the digest and returns its bytes, and
 * reset() starts it again. Errors during update become fatal alerts, while a failed finish yields
 * null.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_MessageDigest;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.JHash;

/**
 * An implementation of JHash using a JSAFE message digest.
 */
class MessageDigestHash implements JHash {
    /**
     * Hash implementation using JSAFE
     */
    private JSAFE_MessageDigest messageDigest;

    /**
     * Constructor
     */
    public MessageDigestHash(JSAFE_MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    /**
     * Reset the owned engines.
     */
    public final void reset() {
        // Unlike macInit in the HMAC wrapper, digestInit throws no checked exception, so reset
        // needs no try block.
        messageDigest.digestInit();
    }

    /**
     * JHash
     */
    public final void update(byte b) throws AlertException {
        byte buf[] = new byte[1];
        buf[0] = b;
        // Single bytes go through the array path so that they get the same retry.
        update(buf, 0, 1);
    }

    /**
     * JHash
     */
    public final void update(byte[] data) throws AlertException {
        // A null array throws a NullPointerException from data.length.
        update(data, 0, data.length);
    }

    /**
     * JHash
     */
    public final void update(byte[] data, int off, int len)
            throws AlertException {
        try {
            messageDigest.digestUpdate(data, off, len);
        } catch (JSAFE_InvalidUseException iue) {
            // not initialised yet: initialise and retry once
            messageDigest.digestInit();
            try {
                // Second and last attempt; a repeat failure means the digest cannot be used, so it
                // is reported as a fatal internal error.
                messageDigest.digestUpdate(data, off, len);
            } catch (JSAFE_InvalidUseException iue2) {
                throw new AlertException("Fatal JSAFE exception.",
                        AlertLevel.FATAL,AlertDescription.INTERNAL_ERROR);
            }
        }
    }

    /**
     * JHash
     */
    public byte[] hash() {
        byte[] hash = null;
        try {
            hash = messageDigest.digestFinal();
        } catch (JSAFE_InvalidUseException iue) {
            // The failure is printed and null is returned, so callers must check the result.
            iue.printStackTrace();
        }
        return hash;
    }

    /**
     * Clones the hash object in its current state.
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy wraps a clone of the engine and carries on from the current digest state.
        return new MessageDigestHash((JSAFE_MessageDigest) messageDigest.clone());
    }
}
