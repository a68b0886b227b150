/*
 * Reads and writes the keystore as a PFX container through the PFX class. load checks the PFX MAC
 * with the password, then for each friendly name builds the certificate chain. If a PKCS#8 key is
 * present, the name becomes a KEY_ENTRY holding those bytes as returned, otherwise a CERT_ENTRY.
 * store works the other way: it tags each entry's certificates and key with one local key id, then
 * computes the MAC and encodes. Passwords go through PFX.asc2unicode before any PFX call.
 */
package com.dordanor.keystore;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs12.PFX;
import com.dordanor.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

public class PKCS12KeyStore
    extends KeyStore
{
    protected static final String ENC_ALG_OID =
        "1.2.840.113549.1.12.1.6";

    protected static final int KEY_LENGTH = 40;

    public PKCS12KeyStore()
    {
        super();
    }

    public final void load(InputStream stream, char[] password)
        throws IOException, NoSuchAlgorithmException, CertificateException
    {
        // The converted password is used for the MAC check and for every lookup by friendly name.
        byte[] uniPasswd = PFX.asc2unicode(password);

        // Coding, cipher, key and entry-type failures all reach the caller as IOException. Entries
        // added before the failure stay in the store, and this call does not set loaded.
        try {
            PFX pfx = new PFX(stream);

            // A failed MAC check stops the load before any entry is created.
            if (!pfx.verify(uniPasswd))
                throw new IOException("MAC Error");

            // Entries are appended to whatever the store already holds, and nothing checks whether
            // an alias already exists.
            Enumeration nameEnum = pfx.getFriendlyNames(uniPasswd);
            while (nameEnum.hasMoreElements()) {

                String name = (String)nameEnum.nextElement();

                // Get the cert-chain first
                Vector certBytes = pfx.getCertificatesByFriendlyName(uniPasswd,
                                                                     name);

                // The chain keeps the order in which PFX returns the certificates; store later
                // treats element 0 as the leaf.
                Certificate[] cert = new Certificate[certBytes.size()];

                for (int i=0; i<certBytes.size(); i++) {

                    cert[i] = new Certificate(BER.parse((byte [])certBytes.
                                                        elementAt(i)));
                }

                // Check for encrypted private-keys
                byte[] encodedPrivateKey = null;
                // The bytes are stored as returned, and Entry.getPrivateKey decodes them later
                // with the caller's password.
                encodedPrivateKey = pfx.getPKCS8KeyByFriendlyName(uniPasswd,
                                                                  name);

                Entry entry = null;
                if (encodedPrivateKey != null) {

                    entry = new Entry(Entry.KEY_ENTRY);

                    entry.setEncryptedKey(encodedPrivateKey);
                } else {
                    entry = new Entry(Entry.CERT_ENTRY);
                }

                entry.setCertificateChain(cert);
                entry.setAlias(name);

                if (entries == null)
                    entries = new Vector();
                entries.addElement(entry);

            }
        } catch(CodingException e) {
            e.printStackTrace();
            throw new IOException("Error in DER encoding of PFX" +
                                  e.toString());
        } catch(CipherException e) {
            e.printStackTrace();
            throw new IOException("Error in decrypting PKCS12 i/p" +
                                  e.toString());
        } catch(KeyException e) {
            throw new IOException("Error in decrypting PKCS12 i/p" +
                                  e.toString());
        } catch (InvalidEntryTypeException e) {
            throw new IOException("Error in creating keystore entry" +
                                  e.toString());
        }

        // Reached only after every name has been processed; setting this unlocks getKey.
        loaded = true;
    }

    public final void store(OutputStream stream, char[] password)
        throws IOException, NoSuchAlgorithmException, CertificateException
    {
        byte[] uniPasswd = null;

        try {
            uniPasswd = PFX.asc2unicode(password);

            PFX pfx = new PFX();

            // With a null Vector there are no entries, so only the empty PFX is authenticated and
            // encoded.
            int numEntries = (entries == null) ? 0 : entries.size();
            for (int i=0; i<numEntries; i++) {
                Entry entry = (Entry)entries.elementAt(i);

                String friendlyName = entry.getAlias();
                byte[] encodedPrivateKey = null;
                // Certificate entries contribute certificates only, with no key.
                if (entry.getEntryType() == Entry.KEY_ENTRY) {
                    encodedPrivateKey = entry.getEncryptedKey();
                }
                Certificate[] certChain = entry.getCertificateChain();

                // Local key id: first 8 bytes of the SHA-1 of the leaf public key
                MessageDigest md = MessageDigest.getInstance("SHA-1");

                // Each entry needs a non-empty chain, because the public key of element 0 feeds
                // the id.
                md.update(certChain[0].getPublicKey().toByteArray());
                byte[] keyIDbytes = md.digest();
                // Takes bytes 0..7 of the 20-byte SHA-1 digest, decoded with the platform default
                // charset. The same keyID goes to every certificate and to the key of this entry.
                String keyID = new String(keyIDbytes, 0, 8);

                int k=0;
                // Every certificate in the chain, not only the leaf, carries the entry's friendly
                // name and key id.
                for (; k<certChain.length; k++)
                    pfx.addCertificate(certChain[k], friendlyName, keyID);

                if (encodedPrivateKey != null)
                    pfx.addPKCS8Key(encodedPrivateKey, friendlyName, keyID);
            }

            // The MAC is computed after all items are added, so it covers every entry; encode then
            // writes the result.
            pfx.authenticate(uniPasswd);
            pfx.encode(stream);

        } catch(CodingException e) {
            // Only coding errors are mapped here; a failed SHA-1 lookup passes through as
            // NoSuchAlgorithmException.
            throw new CertificateException("Error while adding cert : " +
                                           e.toString());
        }
    }
}
