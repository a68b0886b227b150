/*
 * Parses each command-line file as a CMP PKIMessage and prints its string form. main opens the
 * stream and closes it in a finally block; viewcmp only reads and prints, so any parse, key or
 * cipher error propagates and stops the loop over the remaining files.
 */
package com.dordanor.tools;

import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.cmp.PKIMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * Dump PKI Message.
 */

public class cmpview {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws Throwable {
        for (int i = 0; i < arg.length; i++){
            FileInputStream fis = new FileInputStream(arg[i]);
            try {
                viewcmp(fis);
            } finally {
                fis.close();
            }
        }

        return;
    }

    static void viewcmp(InputStream is)
    throws CodingException, KeyException, IOException,
           NoSuchAlgorithmException, CipherException, SignatureException {
        PKIMessage msg = new PKIMessage(is);

        System.out.println(msg.toString());
    }
}
