/*
 * Reads a PKCS#7 ContentInfo from the first argument, prints it and, when the content is signed
 * data, tries to verify the signature with certificates carried in the message. An optional second
 * argument supplies the original data for a detached signature; otherwise null is passed and the
 * embedded content is printed on success. Verification tries the first certificate, then the last
 * one when more than one is present.
 */
package com.dordanor.tools;

import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.x509.Certificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Dump and verify the pkcs#7 object.
 */

public class p7view {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws Throwable {
        InputStream is;

        if (arg.length < 1){
            throw new Exception("Usage: p7view <pkcs7-file> [orig-msg]");
        }

        is = new FileInputStream(arg[0]);
        ContentInfo ci = new ContentInfo(is);
        is.close();

        System.out.println("PKCS#7 object:");
        System.out.println(ci);

        byte[] odata = null;

        // With three or more arguments the original data is not loaded at all and null is passed
        // on.
        if (arg.length == 2){
            FileInputStream fis = new FileInputStream(arg[1]);
            // The buffer size comes from available() and one read call fills it, so the whole file
            // is expected to arrive in a single read.
            odata = new byte[fis.available()];
            fis.read(odata);
            fis.close();
        }

        verifySignedData(ci, odata);
    }

    static void verifySignedData(ContentInfo ci, byte[] origdata)
    throws Throwable {

        if (origdata != null)
            System.out.println("msg-len=" + origdata.length);

        if (ci.isSignedData()) {
            System.out.println("SignedData .... verifying ...");

            SignedData data = new SignedData(ci.getContentBER());
            data.setDebug(true);

            Vector certs = data.getCertificates();

            int len = certs == null ? 0 : certs.size();
            boolean rc;
            
            // try the first cert first

            if (len > 0){
                rc = data.verify((Certificate)certs.elementAt(0), origdata);
            }
            else {
                System.out.println("cannot verify, no certificates included");
                return;
            }
            
            if (rc){
                System.out.println("verified okay.");
                System.out.println("Original data:\n"+
                    new String(origdata != null ? origdata : data.getContent()));
                return;
            }

            // try the last cert in the chain

            System.out.println("failed, trying the last cert in chain");
                
            // With a single certificate the last one is the first, so the second attempt is
            // skipped and failure is reported directly.
            if (len > 1){
                rc = data.verify((Certificate)certs.elementAt(len -1), origdata);
                if (rc){
                    System.out.println("verified okay.");
                    System.out.println("Original data:\n"+
                        new String(origdata != null ? origdata : data.getContent()));
                    return;
                }
            }
            
            System.out.println("verification failed");
        }
    }
}
