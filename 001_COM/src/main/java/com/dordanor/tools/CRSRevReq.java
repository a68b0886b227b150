/*
 * Loads an RA certificate and private key, a CA certificate and the certificate to revoke from
 * four files. It builds a revocation request that names that certificate by issuer name and serial
 * number. The request is signed with the RA key, encrypted for the CA certificate with the named
 * algorithms and POSTed over HTTP, and the reply bytes are parsed as a revocation reply whose
 * status decides the printed result.
 */
package com.dordanor.tools;

import com.dordanor.crs.CRSMessage;
import com.dordanor.crs.RevRepMessage;
import com.dordanor.crs.RevReqMessage;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

/**
 * This is a sample class showing how to create, sign, encrypt and send a revocation
 * request to an RA.
 *
 */
public class CRSRevReq {

    private final static String cp = "JKIX, copyright, 1998, Acme";

    public static void main(String[] args) throws Throwable {
        if(args.length < 4) {
            System.out.println("USAGE :");
            System.out.println("% java CRSRevReq <RA-Cert> <RA-PrivateKey> <caCert> <subjectCert>");
            System.exit(1);
        }

        // load up the certificates and keys
        FileInputStream fis = new FileInputStream(args[0]);
        // Each file is opened, parsed and closed in turn, so the argument order must match the
        // usage line.
        Certificate raCert = new Certificate(fis);
        fis.close();

        fis = new FileInputStream(args[1]);
        PrivateKeyInfo raKey = new PrivateKeyInfo(fis);
        fis.close();

        fis = new FileInputStream(args[2]);
        Certificate caCert = new Certificate(fis);
        fis.close();

        fis = new FileInputStream(args[3]);
        Certificate subjectCert = new Certificate(fis);
        fis.close();

        // create a revocation request message and POST it
        CRSMessage crsMessage = new RevReqMessage(subjectCert.getIssuerName(), subjectCert.getSerialNumber(), 3);
        crsMessage.createMessage(raCert, raKey, "SHA-1/RSA", caCert, "3DES_EDE/CBC/PKCS5Padding", 168);

        byte[] crsResponse = crsMessage.postRequest("http://ra.example/cgi-bin/crs.exe");
        // A PKI status of 0 is reported as success, and any other value as failure.
        if( ((CRSMessage) new RevRepMessage(new ByteArrayInputStream(crsResponse))).getPkiStatus() == 0) System.out.println("Revocation request succeeded");
        else System.out.println("Revocation request failed");
    }
}
