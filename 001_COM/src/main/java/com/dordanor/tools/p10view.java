/*
 * Reads each command-line file as a PKCS#10 certification request, prints it and reports whether
 * its signature verifies. viewCR calls verify on the parsed request; a failed check only prints a
 * message, while an exception ends the run after the stream is closed.
 */
package com.dordanor.tools;

import com.dordanor.pkcs10.CertificationRequest;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * dump and verify PKCS#10 Certificate Request.
 */

public class p10view {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws Throwable {
        for (int i = 0; i < arg.length; i++){
            InputStream in = new FileInputStream(arg[i]);
            try {
                viewCR(in);
            } finally {
                in.close();
            }
        }

        return;
    }

    static void viewCR(InputStream is)
    throws Exception {
        CertificationRequest cr = new CertificationRequest(is);
        System.out.println(cr.toString());

        boolean sig = cr.verify();

        if (sig){
            System.out.println("The signature is verified.");
        }
        else {
            System.out.println("The signature failed to verify.");
        }
    }
}
