/*
 * Generates a key pair and a PKCS#10 certification request for the given distinguished name,
 * optionally with a password attribute, then signs the request with the new private key and
 * verifies it. On success it writes the private key to test.pvk, the DER request to test.der and
 * the formatted request to test.csr in the working directory, replacing those files from any
 * earlier run.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.PublicKeyInfo;

import java.io.FileOutputStream;

/**
 * This tool generates a key-pair and a certificate signing request <br>
 */
public class CertReqGen {

    private final static String cp = "JKIX, copyright, 1999, Acme";

    public static void main(String[] args) throws Throwable {
        if(args.length<3) throw new Exception("CertReqGen <key-alg> <sig-alg> <distinguished-name> [<challenge-password>]");

        String keyAlg    = args[0];
        String sigAlg    = args[1];
        String distName = args[2];
        String passwd    = null;

        // The password is used only when exactly four arguments are given; with five or more it is
        // ignored.
        if(args.length == 4) passwd = args[3];

        // generate a public/private key-pair
        System.out.println("Generating " + keyAlg + " key-pair.....");
        Crypto.setNativeMode(true);

        byte[][] keys = Crypto.generateKeyPair(keyAlg, keyAlg.equals("DSA") ? 1024 : 2048, distName.getBytes());
        PublicKeyInfo pubKey = new PublicKeyInfo(keys[0]);
        PrivateKeyInfo prKey = new PrivateKeyInfo(keys[1]);

        System.out.println("Generating certificate signing request ...");
        CertificationRequest csr = new CertificationRequest();

        csr.setVersion(0);
        csr.setSubjectName(distName);
        csr.setPublicKey(pubKey);

        // The password is stored as a PrintableString value of an attribute under the given
        // identifier, and it is added before signing so the signature covers it.
        if(passwd!=null) {
            Attribute attr = new Attribute("1.2.840.113549.1.9.7");
            attr.addValue(BER.newPrintableString(passwd));
            csr.addAttribute(attr);
        }

        csr.sign(sigAlg, prKey);
        System.out.println(csr);

        System.out.println("verifying CSR ...");
        if(csr.verify()) {
            System.out.println("CSR okay");
        } else {
            System.out.println("CSR verification failed!");
            // The program exits with status 1 before any file is written.
            System.exit(1);
        }

        FileOutputStream fos = new FileOutputStream("test.pvk");
        fos.write(prKey.getEncoded());
        fos.close();

        fos = new FileOutputStream("test.der");
        fos.write(csr.getEncoded());
        fos.close();

        fos = new FileOutputStream("test.csr");
        fos.write(csr.format());
        fos.close();
    }
}
