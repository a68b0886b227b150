/*
 * Prints X.509 CRLs from each file named on the command line. The file is first read as a single
 * encoded CRL; on CodingException it is reopened from the start and read as a PKCS#7 ContentInfo,
 * and every CRL held in its SignedData is printed.
 */
package com.dordanor.tools;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.x509.CRL;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Dump X.509 CRL.
 */

public class crlview {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws Throwable {
        InputStream is;

        for (int i = 0; i < arg.length; i++){
            CRL crl = null;

            // try BER encoded X.509 CRL first

            try {
                is = new FileInputStream(arg[i]);
                try {
                    crl = new CRL(is);
                } finally {
                    is.close();
                }
                System.out.println(crl);
            }
            catch(CodingException e) {

                // not BER CRL object, try pkcs#7

                is = new FileInputStream(arg[i]);
                ContentInfo contentInfo = new ContentInfo(is);
                is.close();

                // Content that is not signed data is reported as an unknown format but, unlike an
                // uncaught exception, does not stop the processing of later files.
                if (contentInfo.isSignedData()) {
                    
                    SignedData sd = new SignedData(contentInfo.getContentBER());
                    Vector crls = sd.getCRLs();

                    // A null vector means the SignedData carried no CRLs, so the file prints
                    // nothing.
                    if (crls != null){
                        // Got CRLs, show them in turn

                        for(int ii = 0; ii < crls.size(); ii++){
                            crl = (CRL)crls.elementAt(ii);
                            System.out.println(crl);
                        }
                    }
                }
                else {
                    System.out.println("Unknown format");
                }
            }
        }

        return;
    }
}
