/*
 * Adapts a JSAFE MAC engine and its secret key to the JHMAC interface used by the SSL layer. Every
 * update overload funnels into the three-argument form, which starts the engine lazily on first
 * use. HMAC() then returns the finished MAC, and reset() re-keys the engine for the next
 * computation. The key is kept next to the engine so that both lazy start-up and clones can re-key
 * from the same key.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_MAC;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.JHMAC;

/**
 * A JHMAC whose state lives entirely in the wrapped JSAFE MAC engine.
 */
class MessageDigestHMAC implements JHMAC {
    /**
     * HMAC secret key
     */
    private JSAFE_SecretKey secretKey;

    /**
     * HMAC implementation using JSAFE
     */
    private JSAFE_MAC hmac;

    /**
     * Constructor
     */
    public MessageDigestHMAC(JSAFE_MAC hmac, JSAFE_SecretKey secretKey) {
        this.hmac = hmac;
        this.secretKey = secretKey;
    }

    /**
     * Reset the owned engines.
     */
    public final void reset() {
        try {
            // Re-keys the engine with the stored key; both JSAFE errors are dropped, so a failed
            // reset only shows up when a later update's retry also fails.
            hmac.macInit(secretKey, null);
        } catch (JSAFE_InvalidUseException iue) {
            // ignored
        } catch (JSAFE_InvalidKeyException ike) {
            // ignored
        }
    }

    /**
     * JHMAC
     */
    public final void update(byte b) throws AlertException {
        // A single byte is wrapped in a one-element array so that it takes the same path, with the
        // same retry, as array input.
        byte buf[] = new byte[1];
        buf[0] = b;
        update(buf, 0, 1);
    }

    /**
     * JHMAC
     */
    public final void update(byte[] data) throws AlertException {
        // A null array fails here with a NullPointerException from data.length before the engine
        // is reached.
        update(data, 0, data.length);
    }

    /**
     * JHMAC
     */
    public final void update(byte[] data, int off, int len) throws AlertException {
        try {
            hmac.macUpdate(data, off, len);
        } catch (JSAFE_InvalidUseException iue) {
            // not initialised yet: initialise and retry once
            try {
                // Only one retry is made; if initialising or the second update fails, the error
                // becomes a fatal INTERNAL_ERROR alert instead of looping.
                hmac.macInit(secretKey, null);
                hmac.macUpdate(data, off, len);
            } catch (JSAFE_InvalidUseException iue2) {
                throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
            } catch (JSAFE_InvalidKeyException ike2) {
                throw new AlertException("Fatal JSAFE exception.", AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
            }
        }
    }

    /**
     * JHMAC
     */
    public byte[] HMAC() {
        byte[] hash = null;
        try {
            // No lazy start happens here, unlike update.
            hash = hmac.macFinal();
        } catch (JSAFE_InvalidUseException iue) {
            // ignored, null is returned
        }
        return hash;
    }

    /**
     * Clones the HMAC object in its current state.
     */
    public Object clone() throws CloneNotSupportedException {
        // Clones the engine and the key separately and pairs them in a new wrapper, so the copy
        // re-keys from its own key object.
        return new MessageDigestHMAC((JSAFE_MAC) hmac.clone(),
                (JSAFE_SecretKey) secretKey.clone());
    }
}
