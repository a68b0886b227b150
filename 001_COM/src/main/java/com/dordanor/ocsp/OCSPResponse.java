package com.dordanor.ocsp;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.Name;
import com.dordanor.x509.OIDs;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;
import java.util.Vector;

/**
 * An OCSP response (RFC 2560) carrying a BasicOCSPResponse.
 * OCSPResponse ::= SEQUENCE { responseStatus ENUMERATED, responseBytes [0] EXPLICIT ResponseBytes OPTIONAL }
 * ResponseBytes ::= SEQUENCE { responseType OBJECT IDENTIFIER, response OCTET STRING }
 * BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm AlgorithmIdentifier,
 * signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * ResponseData ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1, responderID ResponderID,
 * producedAt GeneralizedTime, responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT Extensions OPTIONAL }
 * ResponderID ::= CHOICE { byName [1] Name, byKey [2] KeyHash }
 * SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime,
 * nextUpdate [0] EXPLICIT GeneralizedTime OPTIONAL, singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 * CertStatus ::= CHOICE { good [0] IMPLICIT NULL, revoked [1] IMPLICIT RevokedInfo, unknown [2] IMPLICIT UnknownInfo }
 * RevokedInfo ::= SEQUENCE { revocationTime GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }
 */
public class OCSPResponse {

    public static final int GOOD = 0;
    public static final int REVOKED = 1;
    public static final int UNKNOWN = 2;

    private static final String[] STATUS_NAMES = { "successful", "malformedRequest", "internalError",
        "tryLater", "4", "sigRequired", "unauthorized" };
    private static final String[] CERT_STATUS_NAMES = { "good", "revoked", "unknown" };

    protected int responseStatus = -1;
    protected BER tbsResponseData = null;
    protected AlgorithmIdentifier signatureAlgorithm = null;
    protected byte[] signature = null;
    protected String responderID = null;
    protected Date producedAt = null;
    // one entry per SingleResponse: CertID, Integer certStatus, Date thisUpdate, Date revocationTime
    protected Vector certIDs = new Vector();
    protected Vector certStatus = new Vector();
    protected Vector thisUpdate = new Vector();
    protected Vector revocationTime = new Vector();

    public OCSPResponse(InputStream is) throws IOException, CodingException {
        decode(BER.parse(is));
    }

    public void decode(BER ber) throws CodingException {
        ber.assert_(BER.SEQUENCE);
        responseStatus = new BigInteger(((BER) ber.berObjs.elementAt(0)).data).intValue();
        if (ber.berObjs.size() < 2)
            return; // no responseBytes unless successful
        BER responseBytes = (BER) ((BER) ber.berObjs.elementAt(1)).berObjs.elementAt(0);
        String type = ((BER) responseBytes.berObjs.elementAt(0)).getObjectIdentifier();
        if (!type.equals(OIDs.id_pkix_ocsp_basic))
            throw new CodingException("Unsupported OCSP response type " + type);
        BER basic = BER.parse(((BER) responseBytes.berObjs.elementAt(1)).getOctetString());
        basic.assert_(BER.SEQUENCE);
        tbsResponseData = (BER) basic.berObjs.elementAt(0);
        signatureAlgorithm = new AlgorithmIdentifier((BER) basic.berObjs.elementAt(1));
        BER sig = (BER) basic.berObjs.elementAt(2);
        sig.assert_(BER.BIT_STRING);
        // the first BIT STRING byte is the unused-bits count
        signature = new byte[sig.data.length - 1];
        System.arraycopy(sig.data, 1, signature, 0, signature.length);

        int i = 0;
        BER field = (BER) tbsResponseData.berObjs.elementAt(i);
        if (field.getTagClass() == BER.CONTEXT && field.getTagID() == 0)
            field = (BER) tbsResponseData.berObjs.elementAt(++i); // version
        BER id = (BER) field.berObjs.elementAt(0);
        if (field.getTagID() == 1)
            responderID = new Name(id).toString();
        else
            responderID = "key hash " + BER.toHexString(0, id.getOctetString()).trim();
        producedAt = time((BER) tbsResponseData.berObjs.elementAt(++i));
        BER responses = (BER) tbsResponseData.berObjs.elementAt(++i);
        for (int j = 0; j < responses.berObjs.size(); j++) {
            BER single = (BER) responses.berObjs.elementAt(j);
            certIDs.addElement(new CertID((BER) single.berObjs.elementAt(0)));
            BER status = (BER) single.berObjs.elementAt(1);
            certStatus.addElement(Integer.valueOf(status.getTagID()));
            thisUpdate.addElement(time((BER) single.berObjs.elementAt(2)));
            revocationTime.addElement(status.getTagID() == REVOKED
                ? time((BER) status.berObjs.elementAt(0)) : null);
        }
    }

    private static Date time(BER ber) {
        return BER.getDate(false, new String(ber.data));
    }

    /** The status the response gives the certificate: GOOD, REVOKED, or UNKNOWN when it gives none. */
    public int getCertStatus(CertID certID) {
        int i = certIDs.indexOf(certID);
        return i < 0 ? UNKNOWN : ((Integer) certStatus.elementAt(i)).intValue();
    }

    /**
     * Checks the signature on the response data with the responder's public key; false also when
     * the signature does not fit that key (e.g. its length differs from the key's).
     */
    public boolean verify(Certificate responder) throws CodingException,
            NoSuchAlgorithmException, KeyException {
        if (signature == null)
            return false;
        try {
            return Crypto.verify(tbsResponseData.toByteArray(), signature,
                signatureAlgorithm.getName(), responder.getPublicKeyInfo());
        } catch (SignatureException e) {
            return false;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("OCSPResponse {\n");
        buf.append("  responseStatus: " + responseStatus + " (" + (responseStatus >= 0
            && responseStatus < STATUS_NAMES.length ? STATUS_NAMES[responseStatus] : "?") + ")\n");
        if (tbsResponseData != null) {
            buf.append("  responderID: " + responderID + "\n");
            buf.append("  producedAt: " + producedAt + "\n");
            for (int i = 0; i < certIDs.size(); i++) {
                int status = ((Integer) certStatus.elementAt(i)).intValue();
                buf.append("  SingleResponse {\n");
                buf.append("    serialNumber: " + ((CertID) certIDs.elementAt(i)).serialNumber + "\n");
                buf.append("    certStatus: " + CERT_STATUS_NAMES[status] + "\n");
                if (status == REVOKED)
                    buf.append("    revocationTime: " + revocationTime.elementAt(i) + "\n");
                buf.append("    thisUpdate: " + thisUpdate.elementAt(i) + "\n");
                buf.append("  }\n");
            }
            buf.append("  signatureAlgorithm: " + signatureAlgorithm.getName() + "\n");
        }
        buf.append("}\n");
        return buf.toString();
    }
}
