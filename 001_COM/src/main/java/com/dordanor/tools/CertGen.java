/*
 * Generates a key pair and builds a version-1 certificate whose issuer and subject are the same
 * name, formed from the e-mail argument, and signs it with the new private key. The certificate is
 * checked against its own public key. Only if that check passes are the key and certificate
 * written to <local-part>.pvk and <local-part>.cer.
 */
package com.dordanor.tools;

import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;

import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

/**
 * This tool generates a key-pair and a self-signed certificate <br>
 */
public class CertGen {

    private final static String cp = "JKIX, copyright, 1998, Acme";

    public static void main(String[] args) throws Throwable {
        if(args.length != 3) throw new Exception("CertGen <key-alg> <sig-alg> <emailAddr>");

        String keyAlg = args[0];
        String sigAlg = args[1];

        String emailAddress = args[2];
        // The address must contain "@", because otherwise indexOf returns -1 and substring throws;
        // for "ra@host" both files are named "ra".
        String filename = emailAddress.substring(0, emailAddress.indexOf("@"));
        String distName = "EMAIL=" + emailAddress + ",CN=JKIX,OU=JSD,O=Acme,C=US";

        // generate a public/private key-pair
        System.out.println("Generating " + keyAlg + " key-pair.....");
        Crypto.setNativeMode(true);

        // DSA keys get 1024 bits and every other algorithm gets 2048; keys[0] holds the encoded
        // public key and keys[1] the private key, as the next line uses them.
        byte[][] keys = Crypto.generateKeyPair(keyAlg, keyAlg.equals("DSA") ? 1024 : 2048, distName.getBytes());
        KeyPair kp = new KeyPair(new PublicKeyInfo(keys[0]), new PrivateKeyInfo(keys[1]));
        PublicKey pubKey = kp.getPublic();
        PrivateKey prKey = kp.getPrivate();


        /* generate a self-signed certificate */
        System.out.println("Generating self-signed v1 certificate ....");
        Certificate cert = new Certificate();

        // Version value 0 is the X.509 encoding of a v1 certificate.
        cert.setVersion(0);
        cert.setSerialNumber(333L);
        cert.setSignatureAlgorithm(sigAlg);
        cert.setIssuer(distName);

        Date notBefore = new Date();
        // The long suffixes keep the product, 31,536,000,000 ms or 365 days, from overflowing int
        // arithmetic.
        Date notAfter = new Date(notBefore.getTime() + 1000L * 60L * 60L * 24L * 365L);
        cert.setValidity(notBefore, notAfter);

        cert.setSubject(distName);
        cert.setSubjectPublicKey(pubKey);

        cert.sign(sigAlg, prKey);
        System.out.println(cert);

        System.out.println("verifying certificate ...");
        // Because the certificate is self-signed, it is verified with the public key it carries.
        if(cert.verify(cert.getSignatureAlgorithmName(), cert.getPublicKeyInfo())) {
            cert.checkValidity();
            System.out.println("certificate okay");
        } else {
            System.out.println("certificate verification failed!");
            System.exit(1);
        }

        FileOutputStream fos = new FileOutputStream(filename + ".pvk");
        fos.write(prKey.getEncoded());
        fos.close();

        fos = new FileOutputStream(filename + ".cer");
        fos.write(cert.getEncoded());
        fos.close();
    }
}
