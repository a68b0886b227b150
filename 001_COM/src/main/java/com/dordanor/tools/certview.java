/*
 * Prints and checks certificates from each file named on the command line. main first reads the
 * file as a single encoded certificate; if that raises CodingException it reopens the file and
 * reads it as a PKCS#7 ContentInfo, printing every certificate in its SignedData. Each printed
 * certificate goes to verifyCert, which checks its validity period and, only when subject and
 * issuer names are equal, verifies its signature with its own public key.
 */
package com.dordanor.tools;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;
import com.dordanor.x509.RDNSequence;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Dump and verify PKIX Certificate.
 */

public class certview {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws Throwable {
        InputStream is = null;

        for (int i = 0; i < arg.length; i++){
            Certificate cert = null;

            // try BER encoded X.509 Cert first

            try {
                is = new FileInputStream(arg[i]);
                // A parse failure here leaves the stream open, so the catch block closes it before
                // reopening the same file from the start.
                cert = new Certificate(is);
                is.close();
                System.out.println(cert);

                verifyCert(cert);
            }
            catch(CodingException e) {

                // not BER certificate object, try pkcs#7

                is.close();
                is = new FileInputStream(arg[i]);
                ContentInfo contentInfo = new ContentInfo(is);
                is.close();

                // Content other than signed data ends the whole run, so files later in the
                // argument list are not processed.
                if (! contentInfo.isSignedData()) {
                    System.out.println("Not pkcs#7 signed data");
                    System.exit(1);
                }

                SignedData sd = new SignedData(contentInfo.getContentBER());
                Vector certs = sd.getCertificates();

                // A null vector means the SignedData carried no certificates, and nothing more is
                // printed for this file.
                if (certs != null){
                    // Got certificates, show them in turn

                    for(int ii = 0; ii < certs.size(); ii++){
                        cert = (Certificate)certs.elementAt(ii);
                        System.out.println(cert);

                        verifyCert(cert);
                    }
                }
            }
        }

        return;
    }

    static void verifyCert(Certificate cert)
    throws Exception {
        // check validity, it will throw exception if failed

        cert.checkValidity();

        // only self-signed certificate is verified in this simple version
        
        PublicKeyInfo pk = cert.getPublicKeyInfo();

        RDNSequence subject = cert.getSubjectName();
        RDNSequence issuer = cert.getIssuerName();

        // Certificates whose subject differs from the issuer get no signature check and print
        // nothing further.
        if (subject.equals(issuer)){
            System.out.println("It is self signed, verifying signature ...");

            String algname = cert.getSignatureAlgorithm().getName();
            boolean sigok = cert.verify(algname, pk);

            if (sigok){
                System.out.println("The signature is verified.");
            }
            else {
                System.out.println("\tThe signature can't be verified.");
            }
        }
    }
}
