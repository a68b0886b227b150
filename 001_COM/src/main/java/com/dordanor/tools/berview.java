/*
 * Reads each command-line file as one BER structure with BER.parse and prints its string form,
 * closing the stream in a finally block, so a parse error still closes the file before it ends the
 * run.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Format and display BER encoded files.
 */

public class berview {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    public static void main(String[] arg)
    throws CodingException, IOException {
        InputStream is;

        for (int i = 0; i < arg.length; i++){
            is = new FileInputStream(arg[i]);
            try {
                BER der = BER.parse(is);
                System.out.println(der);
            } finally {
                is.close();
            }
        }

        return;
    }
}
