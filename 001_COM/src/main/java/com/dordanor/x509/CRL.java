package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * X.509 certificate revocation list.
 *
 *<pre>
 *         CertificateList ::= SEQUENCE {
 *             tbsCertList          TBSCertList,
 *             signatureAlgorithm   AlgorithmIdentifier,
 *             signature            BIT STRING
 *         }
 * </pre>
 * The body is held in a TBSCertList, rebuilt in tbsDecode and written back in tbsEncode; the
 * setters create it on first use.
 */
public class CRL extends Signed {

    protected TBSCertList tbsCertList = null;

    public CRL() {}

    public CRL(BER ber) throws CodingException {
        decode(ber);
    }

    /**
     * A stream holding something other than a CRL (a PKCS#7 file, say) throws CodingException.
     */
    public CRL(InputStream is) throws IOException, CodingException {
        decode(is);
    }

    private TBSCertList body() {
        if (tbsCertList == null) {
            tbsCertList = new TBSCertList();
        }
        return tbsCertList;
    }

    public void addCRLEntry(CRLEntry entry) {
        if (body().revokedCertificates == null) {
            tbsCertList.revokedCertificates = new Vector();
        }
        tbsCertList.revokedCertificates.addElement(entry);
    }

    /**
     * @return the encoding, or null if it cannot be encoded
     */
    public byte[] getEncoded() {
        try {
            return encode().toByteArray();
        }
        catch (CodingException e) {
            return null;
        }
    }

    public void setIssuer(Name issuer) {
        body().issuer = issuer;
    }

    public void setNextUpdate(Date d) {
        body().nextUpdate = d;
    }

    public void setSignatureAlgorithm(String alg) throws CodingException {
        body().signature = new AlgorithmIdentifier(alg);
    }

    public void setThisUpdate(Date d) {
        body().thisUpdate = d;
    }

    /**
     * 0 is v1, 1 is v2 (needed for extensions).
     */
    public void setVersion(int version) {
        body().version = BigInteger.valueOf(version);
    }

    public void tbsDecode() throws CodingException {
        tbsCertList = new TBSCertList(tbs);
    }

    public void tbsEncode() throws CodingException {
        tbs = tbsCertList.encode();
    }

    public String toString() {
        return toString(0);
    }

    public String toString(int i) {
        StringBuffer ind = new StringBuffer();
        for (int e = 0; e < i; e++) {
            ind.append("  ");
        }

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("CRL = {\n");
        sb.append(tbsCertList.toString(i + 1));
        sb.append(signatureAlgorithm.toString(i + 1));
        sb.append(ind).append("  Signature: {" + BER.toHexString(i + 1, signature));
        sb.append(ind).append("  }\n");
        sb.append(ind).append("}");
        return sb.toString();
    }
}
