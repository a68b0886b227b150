/*
 * Opens a PKCS#12 file, optionally prints it and its MAC result, and writes the certificates and
 * private keys it holds to numbered files named from an output prefix. main checks the arguments,
 * where a leading -v sets the static verbose flag before view12 runs. view12 reads the
 * certificate, private key and PKCS#8 key vectors, then writes certificates as prefix plus index
 * plus .cer and keys as prefix plus index plus .pvk.
 */
package com.dordanor.tools;

import com.dordanor.pkcs12.PFX;
import com.dordanor.pkcs8.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Dump a PKCS#12 structure and extract its certificates and keys to files.
 */

public class p12view {
    private static final String cp = "JKIX, copyright, 1998, Example Vendor";
    /**
     * Set only by main when -v is given; view12 reads it to decide whether to print the structure,
     * the MAC result and the status messages.
     */
    static boolean verbose = false;

    public static void main(String[] arg)
    throws Throwable {
        InputStream is;

        // With -v the required argument count rises from three to four, because the flag shifts
        // the file, password and prefix one place to the right.
        if (arg.length < 3 || (arg[0].equals("-v") && arg.length < 4)){
            System.out.println("Usage:");
            System.out.println("\tp12view [-v] inputFile passwd outputFile");
            System.out.println("  -v option indicates verbose mode");
            System.out.println("  inputFile is the name for pkcs12 file");
            System.out.println("  passwd the password needed to authentication/encryption");
            System.out.println("  outputFile is the name prefix for a sequence of files which may contain certificates/keys");
            System.exit(1);
        }

        if (arg[0].equals("-v")){
            is = new FileInputStream(arg[1]);
            verbose = true;
            view12(is, arg[2], arg[3]);
        }
        else {
            is = new FileInputStream(arg[0]);
            view12(is, arg[1], arg[2]);
        }

        is.close();

        return;
    }

    static void view12(InputStream is, String passwd, String outp)
    throws Throwable {
        PFX pfx = new PFX(is);

        if (verbose) System.out.println(pfx.toString());

        // The password string is converted with the platform default charset, passed through
        // asc2unicode, and then reused for the MAC and certificate reads; the key read takes the
        // plain bytes and converts them itself for PKCS#12 algorithms.
        byte[] pswd = PFX.asc2unicode(passwd.getBytes());

        if (verbose) System.out.println("MAC=" + pfx.verify(pswd));

        Vector certs = pfx.getCertificates(pswd);
        Vector pkeys = pfx.getPrivateKeys(pswd);
        Vector pkcs8s = pfx.getPKCS8Keys(pswd);

        if (certs == null || certs.size() == 0){
            if (verbose) System.out.println ("there is no certificate.");
        }
        else {
            for (int i = 0; i < certs.size(); i++){
                byte[] encodedCert = (byte[])certs.elementAt(i);
                FileOutputStream fos = new FileOutputStream(outp + i + ".cer");
                fos.write(encodedCert);
                fos.close();
            }
        }

        // The no-key message appears only when both vectors are null; empty but non-null vectors
        // skip both loops and print nothing.
        if (pkeys == null && pkcs8s == null){
            if (verbose) System.out.println("there is no private key.");
        }
        else {
            // i survives the first loop so PKCS#8 key files continue numbering after the plain
            // keys; with two plain keys and one PKCS#8 key the files are prefix0.pvk, prefix1.pvk
            // and prefix2.pvk.
            int i = 0;

            if (pkeys != null && pkeys.size() > 0){

                for (i = 0; i < pkeys.size(); i++){
                    byte[] encodedKey = (byte[])pkeys.elementAt(i);
                    FileOutputStream fos = new FileOutputStream(outp + i + ".pvk");
                    fos.write(encodedKey);
                    fos.close();
                }
            }

            if (pkcs8s != null && pkcs8s.size() > 0){
                for (int ii = 0; ii < pkcs8s.size(); ii++){
                    byte[] encodedKey = (byte[])pkcs8s.elementAt(ii);
                    PrivateKeyInfo pki = new PrivateKeyInfo();
                    ByteArrayInputStream bas = new ByteArrayInputStream(encodedKey);
                    pki.read(bas, passwd.getBytes());
                    FileOutputStream fos = new FileOutputStream(outp + (ii + i) + ".pvk");
                    fos.write(pki.getEncoded());
                    fos.close();
                }
            }
        }

        return;
    }
}
