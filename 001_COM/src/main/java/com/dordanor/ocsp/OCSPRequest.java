package com.dordanor.ocsp;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.GeneralName;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * An unsigned OCSP request (RFC 2560).
 * OCSPRequest ::= SEQUENCE { tbsRequest TBSRequest, optionalSignature [0] EXPLICIT Signature OPTIONAL }
 * TBSRequest ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1,
 * requestorName [1] EXPLICIT GeneralName OPTIONAL, requestList SEQUENCE OF Request,
 * requestExtensions [2] EXPLICIT Extensions OPTIONAL }
 * Request ::= SEQUENCE { reqCert CertID, singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 */
public class OCSPRequest {

    protected int version = 0;
    protected GeneralName requestorName = null;
    protected Vector requestList = new Vector();

    public OCSPRequest(int version, GeneralName requestorName) {
        this.version = version;
        this.requestorName = requestorName;
    }

    /** Asks about the certificate with this serial number, issued by issuer. */
    public void addRequestToQuery(BigInteger serialNumber, Certificate issuer, String hashAlg)
            throws CodingException, NoSuchAlgorithmException {
        requestList.addElement(new CertID(serialNumber, issuer, hashAlg));
    }

    public BER encode() throws CodingException {
        BER tbsRequest = new BER(BER.SEQUENCE);
        // v1 (0) is the DEFAULT and so is left out of DER
        if (version != 0)
            tbsRequest.add(BER.newInteger(version).makeExplicit(0));
        if (requestorName != null)
            tbsRequest.add(requestorName.encode().makeExplicit(1));
        BER list = new BER(BER.SEQUENCE);
        for (int i = 0; i < requestList.size(); i++) {
            BER request = new BER(BER.SEQUENCE);
            request.add(((CertID) requestList.elementAt(i)).encode());
            list.add(request);
        }
        tbsRequest.add(list);
        BER ber = new BER(BER.SEQUENCE);
        ber.add(tbsRequest);
        return ber;
    }
}
