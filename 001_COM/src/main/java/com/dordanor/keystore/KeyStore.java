/*
 * Keeps keystore records as Entry objects in one Vector and finds them by alias with a linear
 * scan, while subclasses supply load and store. The Vector is created on the first add, so queries
 * first check for null: aliases then returns null and size returns 0. Char-array passwords become
 * bytes in the platform default charset before they reach Entry. getKey requires the loaded flag,
 * which only a subclass load sets, whereas the setters work on a fresh instance.
 */
package com.dordanor.keystore;

import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class KeyStore
{
    protected Vector entries = null;
    /**
     * Only a subclass load sets this flag; getKey refuses to run until it is set.
     */
    protected boolean loaded = false;

    public Enumeration aliases()
    {
        // Returns null, not an empty enumeration, when nothing has been added or loaded.
        if (entries == null)
            return null;

        int eSize = entries.size();
        // The aliases are copied into a new Vector, so later adds or deletes do not affect the
        // returned enumeration.
        Vector aliases = new Vector();
        for (int i=0; i<eSize; i++) {
            Entry entry = (Entry)entries.elementAt(i);

            aliases.addElement(entry.getAlias());
        }

        return new AliasEnumeration(aliases);

    }

    public boolean containsAlias(String alias)
    {
        Entry entry = findEntry(alias);
        if (entry == null)
            return false;
        else
            return true;
    }

    public void deleteEntry(String alias)
        throws KeyStoreException
    {
        Entry entry = findEntry(alias);
        // An unknown alias is ignored; nothing is thrown.
        if (entry != null)
            entries.removeElement(entry);
    }

    private Entry findEntry(String alias)
    {
        if (entries == null)
            return null;

        int eSize = entries.size();
        Entry entry;
        for (int i=0; i<eSize; i++) {
            entry = (Entry)entries.elementAt(i);

            // The match is exact and case-sensitive, and a null alias throws NullPointerException.
            // If two entries share an alias, the earlier one is returned.
            if (alias.equals(entry.getAlias()))
                return entry;
        }

        return null;
    }

    public Certificate getCertificate(String alias)
    {
        Entry entry = findEntry(alias);
        if (entry == null)
            return null;
        else
            return entry.getCertificate();
    }

    public String getCertificateAlias(Certificate cert)
    {
        if (entries == null)
            return null;

        int eSize = entries.size();
        for (int i=0; i<eSize; i++) {
            Entry entry = (Entry)entries.elementAt(i);

            // Compares each entry's leaf certificate using Certificate.equals and returns the
            // alias of the first match.
            if (entry.getCertificate().equals(cert))
                return entry.getAlias();
        }

        return null;
    }

    public Certificate[] getCertificateChain(String alias)
    {
        Entry entry = findEntry(alias);
        if (entry == null)
            return null;
        else
            return entry.getCertificateChain();
    }

    public Date getCreationDate(String alias)
    {
        // Returns the current time on every call, whether or not the alias exists.
        return new Date();
    }

    public Key getKey(String alias, char[] password)
        throws KeyStoreException, NoSuchAlgorithmException,
               UnrecoverableKeyException
    {
        if (!loaded)
            throw new KeyStoreException("Key store not initialized");

        // Converted exactly as in setKeyEntry; both conversions must stay the same for a stored
        // key to decode.
        byte[] passwd = new String(password).getBytes();

        Entry entry = findEntry(alias);
        if (entry == null)
            return null;
        else
            try {
                // The Key returned is the PrivateKeyInfo decoded by Entry. A certificate entry
                // gives UnrecoverableKeyException, and an unknown alias gives null.
                return entry.getPrivateKey(passwd);
            } catch (InvalidEntryTypeException e) {
                throw new UnrecoverableKeyException("Entry type is not "+
                               "KEY_ENTRY : " + entry.getEntryType());
            }
    }

    /**
     * Implementations fill entries and set loaded; until loaded is set, getKey keeps throwing.
     */
    public abstract void load(InputStream stream, char[] password)
        throws java.io.IOException, NoSuchAlgorithmException,
               CertificateException;

    public boolean isCertificateEntry(String alias)
    {
        Entry entry = findEntry(alias);
        if (entry == null)
            return false;

        if (entry.getEntryType() == Entry.CERT_ENTRY)
            return true;
        else
            return false;

    }

    public boolean isKeyEntry(String alias)
    {
        Entry entry = findEntry(alias);
        if (entry == null)
            return false;

        if (entry.getEntryType() == Entry.KEY_ENTRY)
            return true;
        else
            return false;
    }

    public void setCertificateEntry(String alias, Certificate cert)
        throws KeyStoreException
    {
        // A new alias becomes a CERT_ENTRY. For an existing alias, only the chain is replaced by
        // this single certificate, so an existing key entry keeps its type and its key.
        Entry entry = findEntry(alias);
        if (entry == null) {

            try {
                // CERT_ENTRY is always accepted; the catch only satisfies the checked exception.
                entry = new Entry(Entry.CERT_ENTRY);
            } catch (InvalidEntryTypeException e) {
                throw new KeyStoreException(e.toString());
            }

            entry.setAlias(alias);
            entry.setCertificate(cert);

            if (entries == null)
                entries = new Vector();
            entries.addElement(entry);

        } else
            entry.setCertificate(cert);
    }

    /**
     * Encodes key under the password and stores it with the chain. A new alias becomes a
     * KEY_ENTRY, an existing key entry gets its key and chain replaced, and an existing
     * certificate entry is refused.
     */
    public void setKeyEntry(String alias, Key key,
                            char[] password,
                            Certificate chain[])
        throws KeyStoreException
    {
        byte[] passwd = new String(password).getBytes();

        Entry entry = findEntry(alias);
        try {
            if (entry == null) {
                entry = new Entry(Entry.KEY_ENTRY);

                entry.setAlias(alias);
                // The entry is added to the Vector only after this succeeds, so a failed encoding
                // leaves no partial record. For an existing entry, a failure here leaves the old
                // key and the old chain in place.
                entry.setPrivateKey(key, passwd);
                entry.setCertificateChain(chain);

                if (entries == null)
                    entries = new Vector();
                entries.addElement(entry);

            } else if (entry.getEntryType() == Entry.KEY_ENTRY) {
                entry.setPrivateKey(key, passwd);
                entry.setCertificateChain(chain);

            } else
                throw new KeyStoreException("Entry type is not KEY_ENTRY: " +
                                            entry.getEntryType());

        } catch (InvalidEntryTypeException e) {
            throw new KeyStoreException(e.toString());
        }
    }

    /**
     * Stores key bytes that are already encoded; Entry copies them. It follows the same new,
     * replace or refuse rules as the password variant.
     */
    public void setKeyEntry(String alias, byte[] key,
                            Certificate chain[])
        throws KeyStoreException
    {
        Entry entry = findEntry(alias);
        try {
            if (entry == null) {
                entry = new Entry(Entry.KEY_ENTRY);

                entry.setAlias(alias);
                entry.setEncryptedKey(key);
                entry.setCertificateChain(chain);

                if (entries == null)
                    entries = new Vector();
                entries.addElement(entry);

            } else if (entry.getEntryType() == Entry.KEY_ENTRY) {
                entry.setEncryptedKey(key);
                entry.setCertificateChain(chain);

            } else
                throw new KeyStoreException("Entry type is not KEY_ENTRY: " +
                                            entry.getEntryType());

        } catch (InvalidEntryTypeException e) {
            throw new KeyStoreException(e.toString());
        }
    }

    public abstract void store(OutputStream stream, char[] password)
        throws java.io.IOException, NoSuchAlgorithmException,
               CertificateException;

    /**
     * Counts entries of both types.
     */
    public int size()
    {
        if (entries == null)
            return 0;
        else
            return entries.size();
    }
}
