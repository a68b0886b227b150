package com.dordanor.pkcs7;

import com.dordanor.asn.BER;
import com.dordanor.asn.BERInputStream;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Enveloped data consists of content of any type and encrypted content and encrypted content-encryption key for one or more recipients.
 * EnvelopedData ::= SEQUENCE {  version CMSVersion,  originatorInfo [0] IMPLICIT
 * OriginatorInfo OPTIONAL,  recipientInfos RecipientInfos,  encryptedContentInfo
 * EncryptedContentInfo }
 */
public class EnvelopedData {
    private static final String cp = "PKTK, copyright, 1998, EXAMPLECORP";

    public BigInteger version = BigInteger.valueOf(0);
    public OriginatorInfo originatorInfo = null;
    /**
     * Null until addRecipient or decode fills it; encode and toString need it non-null.
     */
    public Vector recipientInfos;	/* of RecipientInfo */
    public EncryptedContentInfo encryptedContentInfo;

    public EnvelopedData() {}

    public EnvelopedData(BER ber) throws CodingException {
        decode(ber);
    }

    public EnvelopedData(InputStream is) throws CodingException, IOException  {
        this(new BERInputStream(is).readBER());
    }

    public EnvelopedData(byte[] bytes) throws CodingException, IOException {
        this(new ByteArrayInputStream(bytes));
    }

    /**
     * Add another RecipientInfo at the end of the list.
     * @param cd The Certificate for the next RecipientInfo.
     */
    public void addRecipient(Certificate cd)
                throws NoSuchAlgorithmException, KeyException, CodingException, CipherException {
        // encryptedContentInfo must already be set (see encryptContent), because its key is
        // wrapped for each recipient; otherwise this throws NullPointerException.
        if (recipientInfos==null) {
            recipientInfos = new Vector();
        }
        // Get the content-encryption key from the EncryptedContentInfo.
        RecipientInfo r = new RecipientInfo(encryptedContentInfo.getEncryptionKey(), cd);
        recipientInfos.addElement(r);
    }

    /**
     * Add a RecipientInfo for each of the specified certs.
     * @param cds A Vector of Certificate objects to add.
     */
    public void addRecipients(Vector cds)
                throws KeyException, NoSuchAlgorithmException, CodingException, CipherException {
        // A null or empty vector is a no-op. Every element must be a Certificate. If one fails,
        // the recipients before it stay added.
        if (cds==null || cds.size()==0) {
            return;
        }
        for (int i=0; i<cds.size(); i++) {
            addRecipient((Certificate)cds.elementAt(i));
        }
    }

    /**
     * Decode a encoded EnvelopedData BER object into the contents of this object.
     * @param ber BER object containing an EnvelopedData structure.
     * @throws CodingException on a parsing error.
     */
    public void decode(BER ber) throws CodingException {
        // Elements are read in a fixed order: version, optional [0] originatorInfo, the
        // RecipientInfos SET, then encryptedContentInfo.
        ber.assert_ (BER.SEQUENCE);	// SEQUENCE

        Enumeration berList = ber.berObjs.elements();

        //
        // Values: 1. version CMSVersion,
        BER tmp = (BER)berList.nextElement();
        tmp.assert_ (2);	// INTEGER
        // The version is built from the raw INTEGER content bytes as big-endian two's complement.
        version = new BigInteger (tmp.data);

        //
        // 2. originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
        BER implicit = (BER)berList.nextElement();
        // Tag class 2 with id 0 marks the optional [0] originatorInfo. When it is absent, this
        // same element must be the recipientInfos SET.
        if (implicit!=null && implicit.getTagClass()==BER.CONTEXT && implicit.getTagID()==0) {
            originatorInfo = new OriginatorInfo(implicit);
            implicit = (BER)berList.nextElement();
        }
        implicit.assert_ (17);	// SET

        //
        // 3. recipientInfos RecipientInfos,
        if (implicit.berObjs!=null) {
            recipientInfos = new Vector();
            for (int i=0; i<implicit.berObjs.size(); i++) {
                RecipientInfo r = new RecipientInfo((BER)implicit.berObjs.elementAt(i));
                recipientInfos.addElement(r);
            }
        }

        //
        // 4. encryptedContentInfo EncryptedContentInfo,
        tmp = (BER)berList.nextElement();
        encryptedContentInfo = new EncryptedContentInfo(tmp);
    }

    /**
     * Decrypts the encrypted content of this object using the RecipientInfo matching the given certificate.
     * @param prk The PrivateKey capable of decrypting a RecipientInfo object.
     * @param cd The Certificate capable of identifying a specific RecipientInfo object.
     * @returns The ContentInfo containing the decrypted content.
     * @throws IllegalArgumentException Can't locate RecipientInfo matching cd.
     * @throws KeyException The cipher's init routine failed--PrivateKey probably invalid.
     * @throws CodingException Decoding error decrypting content.
     * @throws CipherException Non Key type error.
     * @throws NoSuchAlgorithmException A required algorithm is not available.
     */
    public ContentInfo decryptContent(PrivateKey prk, Certificate cd)
                throws IllegalArgumentException, KeyException, CodingException, CipherException, NoSuchAlgorithmException {
        int i = 0;
        // locateRecipient returns -1 when there is no list, the list is empty, or no RecipientInfo
        // identifies cd.
        if ((i=locateRecipient(cd))<0) {
            throw new IllegalArgumentException("Can't match certificate: "+cd+" with RecipientInfo "+(recipientInfos==null ? "none" : this.toString()));
        }
        RecipientInfo ri = (RecipientInfo)recipientInfos.elementAt(i);

        //
        // Decrypt the content-encryption key.
        byte[] encryptedKey = ri.decryptKey(prk);

        //
        // Decrypt the content with the decrypted key.
        ContentInfo ci = encryptedContentInfo.decrypt(encryptedKey);

        return ci;
    }

    /**
     * Encode a BER object from the contents of this EnvelopedData
     * @returns The BER object for this EnvelopedData
     * @throws CodingException if BER field cannot be encoded
     */
    public BER encode()
                throws CodingException {
        // Fields are added in ASN.1 SEQUENCE order. recipientInfos and encryptedContentInfo must
        // both be non-null.
        BER ber = new BER(BER.SEQUENCE);	// SEQUENCE

        //
        // 1. version CMSVersion,
        if (version==null) {
            // A null version is stored back as 0 before it is written.
            version = BigInteger.valueOf(0);
        }
        ber.add (BER.newInteger(version));

        //
        // 2. originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
        if (originatorInfo!=null) {
            // Retagging as [0] is what lets decode recognize this element by tag class 2 and id 0.
            ber.add (originatorInfo.encode().makeImplicit(0));
        }

        //
        // 3. recipientInfos RecipientInfos,
        BER rids = new BER(17);	// SET
        for (int i=0; i<recipientInfos.size(); i++) {
            rids.add (((RecipientInfo)recipientInfos.elementAt(i)).encode());
        }
        ber.add (rids);

        //
        // 4. encryptedContentInfo EncryptedContentInfo,
        ber.add (encryptedContentInfo.encode());

        return ber;
    }

    /**
     * Encrypt the given ContentInfo using the specified algorithm, unless content is already set.
     * @param ci The ContentInfo to encrypt
     * @param eoid The encryption algorithm's ObjectIdentifier object
     * @param keyLength The length of the content-encryption key
     * @throws CodingException Encoding error or unsupported object.
     * @throws CipherException Encryption or key error.
     * @throws NoSuchAlgorithmException Algorithm unsupported.
     * @throws KeyException Encrypt initialization failed.
     */
    public void encryptContent(ContentInfo ci, String eoid, int keyLength)
                throws CodingException, KeyException, CipherException, NoSuchAlgorithmException {
        // Can't set content--already set.
        if (encryptedContentInfo!=null) {
            // Content already set is kept and ci is ignored, so recipients already added still
            // hold the key for the earlier content.
            return;
        }
        encryptedContentInfo = new EncryptedContentInfo(ci, eoid, keyLength);
    }

    /**
     * Find the RecipientInfo matching the specified certificate (if any)
     * @param cd The Certificate used to generate the RecipientInfo.
     * @returns The index of the RecipientInfo that identifies the given Certificiate.
     */
    private final int locateRecipient(Certificate cd) {
        // Returns the index of the first RecipientInfo that identifies cd, or -1. An empty list
        // also prints a warning to stderr.
        if (recipientInfos==null) {
            return -1;
        } else if (recipientInfos.size()==0) {
            System.err.println("PKCS requires RecipientInfos has at least one element!");
            return -1;
        }
        for (int i=0; i<recipientInfos.size(); i++) {
            RecipientInfo rid = (RecipientInfo)recipientInfos.elementAt(i);
            if (rid.identifies(cd)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get this Object as a string
     * @returns The string representation of this object.
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Display this object.
     */
    public String toString(int n) {
        // Needs recipientInfos and encryptedContentInfo to be non-null. Nested parts are indented
        // one level deeper.
        int i, prefix=n+n;
	char[] pstr = new char[prefix];
	for (i=0; i<prefix; i++) { pstr[i] = ' '; }
        String p = new String(pstr);
        StringBuffer sb = new StringBuffer();

        sb.append(p).append("EnvelopedData: {\n");
        sb.append(p).append("  version: "+version+"\n");

        if (originatorInfo!=null) {
            sb.append(originatorInfo.toString(n+1));
        }

        for (i=0; i<recipientInfos.size(); i++) {
            sb.append(((RecipientInfo)recipientInfos.elementAt(i)).toString(n+1));
        }

        sb.append(encryptedContentInfo.toString(n+1));

        sb.append(p).append("}\n");

        return sb.toString();
    }
}
