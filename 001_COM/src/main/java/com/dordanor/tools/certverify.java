package com.dordanor.tools;

import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;
import com.dordanor.x509.RDNSequence;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Verify the certificate.
 */

public class certverify {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    /**
     * Files are checked one at a time. An exception on one file is printed and the loop goes on,
     * but any failed signature exits the program with status 1.
     */
    public static void main(String[] arg)
    throws Throwable {
        InputStream is;

        for (int i = 0; i < arg.length; i++){
            is = new FileInputStream(arg[i]);

            try {
                verifyCert(is);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                is.close();
            }
        }

            
        return;
    }

    /**
     * Prints the certificate, then checks its signature. A self-signed cert is checked with its
     * own key; any other cert is checked with the key from "ca.cer" in the working directory.
     * Validity is checked last, so a failed signature exits before any dates are looked at.
     */
    static void verifyCert(InputStream is)
    throws Exception {
        Certificate cert = new Certificate(is);

        System.out.println(cert);

        String algname = cert.getSignatureAlgorithm().getName();

        RDNSequence subject = cert.getSubjectName();
        RDNSequence issuer = cert.getIssuerName();

        // if self-signed, the verification should be easy

        if (subject.equals(issuer)){
            System.out.println("It is self signed, verifying signature ...");

            // self-signed, so pass the embedded public key

            PublicKeyInfo pk = cert.getPublicKeyInfo();
            boolean sigok = cert.verify(algname, pk);

            if (sigok){
                System.out.println("The signature is verified.");
            }
            else {
                System.out.println("The signature failed verification.");
                System.exit(1);
            }
        }
        else {

            // not self signed and we need to have the key of the CA
            // to verify this cert. To do this, we assume the CA's
            // cert is available to check it. If it is verified and
            // found to be okay, we can take its public key and then
            // use it to verify the signature on this end entity cert
            
            try {
                // A missing ca.cer is not an error. It is reported, and only the validity check at
                // the end still runs.
                FileInputStream capk = new FileInputStream("ca.cer");
                System.out.println("Verifying with CA's public key ...");

                Certificate cacert;
                try {
                    cacert = new Certificate(capk);
                }
                finally {
                    capk.close();
                }
                RDNSequence casubject = cacert.getSubjectName();
                PublicKeyInfo capubkey = cacert.getPublicKeyInfo();
                String caalgname = cacert.getSignatureAlgorithm().getName();

                // The CA key is used only when the issuer name equals the CA subject exactly.
                if (cert.getIssuerName().equals(casubject)){
                    // names matched, now verify the signature
                    boolean sigok = cert.verify(algname, capubkey);

                    if (sigok){
                        System.out.println("The signature on the end entity cert is verified.");

                        // now verify that CA's signature on its cert

                        if (casubject.equals(cacert.getIssuerName())){
                            System.out.println("Now checking CA cert, which is self-signed ...");
                            sigok = cacert.verify(caalgname, capubkey);
                            if (sigok){
                                System.out.println("The signature is verified.");
                            }
                            else {
                                System.out.println("The signature failed verification.");
                                System.exit(1);
                            }
                        }
                        else {
                            System.out.println("The CA cert is not a root cert so its signature cannot be verified.");
                        }
                    }
                    else {
                        System.out.println("The signature failed verification.");
                        System.exit(1);
                    }

                    // check validity, throws if it fails

                    cacert.checkValidity();
                }
                else {
                    System.out.println("The CA cert does not correspond with end entity cert");
                    System.exit(1);
                }
            }
            catch (FileNotFoundException fe) {
                System.out.println("Not self-signed, and chain not available to verify further.");
            }
        }

        // check validity, throws if it fails

        cert.checkValidity();
    }
}
