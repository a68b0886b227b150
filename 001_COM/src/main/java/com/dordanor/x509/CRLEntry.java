/*
 * Decodes and encodes one revoked-certificate entry of a CRL: a serial number, a revocation date
 * and optional extensions. An entry comes either from a parsed BER SEQUENCE through decode, or
 * from a Certificate's serial number stamped with the current time. encode writes the same fields
 * back in the same order and picks the time type from the date. toString renders the fields as
 * indented text.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

/**
 * One revoked certificate in a CRL.
 *
 *<pre>
 *         SEQUENCE {
 *             userCertificate      CertificateSerialNumber,
 *             revocationDate       Time,
 *             crlEntryExtensions   Extensions OPTIONAL
 *         }
 * </pre>
 */
public class CRLEntry {

    /**
     * Filled from the INTEGER content bytes, which BigInteger reads as two's complement.
     */
    protected BigInteger userCertificate = null;

    protected Date revocationDate = null;

    /**
     * Null when the entry has none; encode, toString and hasExtensions all test for this.
     */
    protected Extensions crlEntryExtensions = null;

    public CRLEntry(BER ber) throws CodingException {
        decode(ber);
    }

    /**
     * Revokes the given certificate's serial number as of now.
     */
    public CRLEntry(Certificate cert) {
        // The certificate must already hold a body, decoded or set, because getSerialNumber reads
        // the serial from it.
        userCertificate = cert.getSerialNumber();
        revocationDate = new Date();
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_(BER.SEQUENCE);

        // Elements are read by position: the serial first, then the time, then optional
        // extensions.
        Enumeration e = ber.berObjs.elements();
        BER b = (BER) e.nextElement();
        b.assert_(0x02);
        userCertificate = new BigInteger(b.data);

        // UTCTime (0x17) or GeneralizedTime (0x18), as in TBSCertList
        b = (BER) e.nextElement();
        // When the UTCTime check throws, the catch retries the same element as GeneralizedTime. A
        // tag that is neither makes the second assert_ throw out of decode. The boolean passed to
        // getDate says which format the text has.
        try {
            b.assert_(0x17);
            revocationDate = BER.getDate(true, new String(b.data));
        }
        catch (CodingException ce) {
            b.assert_(0x18);
            revocationDate = BER.getDate(false, new String(b.data));
        }
        // getDate can return null for text it cannot parse; such an entry is rejected here rather
        // than kept without a date.
        if (revocationDate == null) throw new CodingException("Incorrect revocation date");

        // Only one element after the time is read, as the extensions; any further elements are
        // ignored.
        if (e.hasMoreElements()) {
            crlEntryExtensions = new Extensions((BER) e.nextElement());
        }
    }

    public BER encode() throws CodingException {
        BER ber = new BER(BER.SEQUENCE);
        ber.add(BER.newInteger(userCertificate));

        // dates before this border are encoded as UTCTime, later ones as GeneralizedTime
        if (revocationDate.getTime() < BER.YEAR_2050) {
            // revocationDate must be non-null at this point. The comparison uses epoch
            // milliseconds from getTime.
            ber.add(BER.newUTCTime(revocationDate));
        }
        else {
            ber.add(BER.newGeneralizedTime(revocationDate));
        }

        if (crlEntryExtensions != null) {
            ber.add(crlEntryExtensions.encode());
        }
        return ber;
    }

    public boolean hasExtensions() {
        return crlEntryExtensions != null;
    }

    public String toString() {
        return toString(0);
    }

    /**
     * Each level adds two spaces, so iIndent 2 gives four. Unlike BasicConstraints, the header
     * line is indented and the closing brace ends with a newline. Extensions are rendered one
     * level deeper.
     */
    public String toString(int iIndent) {
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < iIndent; i++)
            pad.append("  ");

        StringBuffer s = new StringBuffer();
        s.append(pad + "CRLEntry {\n");
        s.append(pad + "  UserCertificate: " + userCertificate + "\n");
        s.append(pad + "  RevocationDate: " + revocationDate + "\n");
        if (crlEntryExtensions != null)
            s.append(crlEntryExtensions.toString(iIndent + 1));
        s.append(pad + "}\n");
        return s.toString();
    }
}
