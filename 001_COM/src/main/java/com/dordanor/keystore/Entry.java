/*
 * Holds one keystore record: an alias, a certificate chain and, for KEY_ENTRY records only, the
 * private key as password-protected encoded bytes. The type is fixed at construction, and every
 * key method checks it, throwing InvalidEntryTypeException on a certificate entry. setPrivateKey
 * encodes a Key through PrivateKeyInfo.write with a password. getPrivateKey reads it back through
 * PrivateKeyInfo.read, and setEncryptedKey stores bytes that are already encoded. KeyStore and
 * PKCS12KeyStore create, look up and persist these records.
 */
package com.dordanor.keystore;

import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

class Entry
{
    // Entry types
    public static final int KEY_ENTRY  = 0;
    public static final int CERT_ENTRY = 1;

    // Entry type
    protected int      entryType     = CERT_ENTRY;
    protected String   alias         = null;

    // Certificate chain; the encrypted private key is used only for KEY_ENTRY
    protected Certificate[] certificates        = null;
    protected byte[]   encryptedPrivateKey = null;

    /**
     * Only KEY_ENTRY or CERT_ENTRY is accepted, and any other value, such as 2, throws, so every
     * constructed Entry has one of the two types.
     */
    public Entry(int eType)
        throws InvalidEntryTypeException
    {
        super();

        if (!(eType == KEY_ENTRY || eType == CERT_ENTRY) )
            throw new InvalidEntryTypeException(
                      "Entry type not recognized : " + eType);
        else
            entryType = eType;
    }

    public String getAlias() { return alias; }

    public Certificate getCertificate()
    {
        // Element 0 is treated as the leaf certificate; a null chain and an empty chain both give
        // null.
        if (certificates == null)
            return null;
        else if (certificates.length > 0)
            return certificates[0];
        else
            return null;
    }

    public Certificate[] getCertificateChain() { return certificates; }

    public byte[] getEncryptedKey() { return encryptedPrivateKey; }

    public int getEntryType() { return entryType; }

    /**
     * Decodes a new PrivateKeyInfo from the stored bytes using passwd. Every key, coding, I/O or
     * cipher failure reaches the caller as UnrecoverableKeyException carrying the cause's text, so
     * callers see one exception type for all of them.
     */
    public PrivateKeyInfo getPrivateKey(byte[] passwd)
        throws InvalidEntryTypeException, NoSuchAlgorithmException,
               UnrecoverableKeyException
    {
        if (entryType != KEY_ENTRY)
            throw new InvalidEntryTypeException("Entry type is not "+
                                                "KEY_ENTRY : " + entryType);
        PrivateKeyInfo pInfo = new PrivateKeyInfo();
        ByteArrayInputStream inStream =
            new ByteArrayInputStream(encryptedPrivateKey);
        try {
            pInfo.read(inStream, passwd);
            return pInfo;
        } catch (KeyException e) {
            throw new UnrecoverableKeyException(e.toString());

        } catch (CodingException e) {
            throw new UnrecoverableKeyException(e.toString());

        } catch (IOException e) {
            throw new UnrecoverableKeyException(e.toString());

        } catch (CipherException e) {
            throw new UnrecoverableKeyException(e.toString());

        }
    }

    public void setAlias(String label) { alias = label; }

    public void setCertificate(Certificate cert)
    {
        // Replaces any existing chain with a chain of one element.
        certificates = new Certificate[1];
        certificates[0] = cert;
    }

    public void setCertificateChain(Certificate[] chain)
    {
        // Keeps the caller's array itself, so later changes to it show in this entry.
        certificates = chain;
    }

    public void setEncryptedKey(byte[] encKey)
        throws InvalidEntryTypeException
    {
        if (entryType == KEY_ENTRY) {
            // Copies the bytes, so later changes to the caller's array do not alter the stored
            // key.
            encryptedPrivateKey = new byte[encKey.length];
            System.arraycopy(encKey, 0, encryptedPrivateKey, 0, encKey.length);

        } else {
            throw new InvalidEntryTypeException("Entry type is not "+
                                "KEY_ENTRY : " + entryType);

        }
    }

    public void setPrivateKey(Key key, byte[] passwd)
        throws InvalidEntryTypeException, KeyStoreException
    {
        // Info we need to add : EncryptedPrivateKey
        if (entryType == KEY_ENTRY) {
            try {
                // Any exception here, including runtime ones, is printed and rethrown as
                // KeyStoreException. encryptedPrivateKey is assigned only after write succeeds, so
                // a failure keeps the previous key.
                PrivateKeyInfo pInfo = new PrivateKeyInfo(key.getEncoded());

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                pInfo.write(outStream, passwd);
                encryptedPrivateKey = outStream.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
                throw new KeyStoreException(e.toString());
            }

        } else {
            throw new InvalidEntryTypeException("Entry type is not "+
                                "KEY_ENTRY : " + entryType);
        }
    }
}
