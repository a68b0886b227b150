package com.dordanor.tools;

import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.Vector;

/**
 *
 * Sign a file with a new key-pair. The Certificate generated is self-signed;
 * the private key, the certificate and the signed data are written next to
 * the input file, and the signed data is verified again.
 *
 */

public class SignFile {

	private static final String cp = "JKIX, copyright, 1998, Examplesoft";
	
	/**
	 * Key length for every key algorithm except DSA, which gets 1024 bits.
	 */
	private static final int KEY_LEN  = 2048;
	private static final long SERIAL  = 20;
	/**
	 * Used as both issuer and subject of the certificate and also passed as bytes to
	 * generateKeyPair.
	 */
	private static final String ISSUER= "CN=JKIX,OU=JSD,O=Examplesoft,C=US";
	
	public static void main(String args[]) throws Throwable {
	
		if (args.length != 3) {
			throw new Exception("SignFile <key-alg> <sig-alg> <data-file>");
		}
		String      kalg = args[0];     /* key algorithm */
		String      salg = args[1];     /* signature algorithm */
		String      file = args[2];
		
		FileInputStream fis = new FileInputStream(file);
		byte[]      data = new byte[fis.available()];
		fis.read(data);
		fis.close();

		System.out.println("Generating " + kalg + " key-pair.....");
		Crypto.setNativeMode(true);
		byte[][]    kp=Crypto.generateKeyPair(kalg,kalg.equals("DSA") ? 1024 : KEY_LEN,ISSUER.getBytes());
		// java.security.KeyPair accepts these objects, so PublicKeyInfo and PrivateKeyInfo
		// implement PublicKey and PrivateKey; kp[0] is the public and kp[1] the private encoding.
		KeyPair     keyPair = new KeyPair(new PublicKeyInfo(kp[0]), new PrivateKeyInfo(kp[1]));
		PublicKey   pub  = keyPair.getPublic();
		PrivateKey  prv  = keyPair.getPrivate();
		FileOutputStream fos = new FileOutputStream(file + ".pvk");
		fos.write(prv.getEncoded());
		fos.close();
		
		System.out.println("Generating self-signed certificate ....");
		Certificate cert = new Certificate();
		cert.setVersion(0);
		cert.setSerialNumber(SERIAL);
		cert.setSignatureAlgorithm(salg);
		cert.setIssuer(ISSUER);
		Date now = new Date();
		// The long literals keep the product from overflowing int: one year is 31,536,000,000 ms,
		// well beyond 2,147,483,647.
		cert.setValidity(now, new Date(now.getTime() + (365L * 24L * 60L * 60L * 1000L)));
		cert.setSubject(ISSUER);
		cert.setSubjectPublicKey(pub);
		cert.sign(salg, prv);
		System.out.println(cert);
		System.out.println("verifying certificate ...");
		// The certificate is verified with its own public key, since issuer and subject are the
		// same.
		if (cert.verify(cert.getSignatureAlgorithmName(),cert.getPublicKeyInfo()) == true) {
			cert.checkValidity();
			System.out.println("certificate okay");
		} else {
			System.out.println("certificate verification failed!");
			System.exit(1);
		} /* if */

		FileOutputStream cfos = new FileOutputStream(file + ".cer");
		cfos.write(cert.getEncoded());
		cfos.close();

		System.out.println("Signing file ...");
		ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",data); // pkcs-7
		ci.sign(cert,prv,salg);
		FileOutputStream hfos = new FileOutputStream(file + ".p7m");
		ci.encode(hfos);
		hfos.close();
		
		System.out.println("verifying signed file ...");
		FileInputStream hfis = new FileInputStream(file + ".p7m");
		ContentInfo ct = new ContentInfo(hfis);
		hfis.close();
		// The content is reparsed from the written file, so verification covers the encoded
		// output. When it holds no certificates, nothing further is printed.
		SignedData sdt = new SignedData(ct.getContentBER());
		Vector     vct = sdt.getCertificates();
		if (vct.size() > 0) {
			if (sdt.verify((Certificate)vct.elementAt(0))) {
				System.out.println("verified okay.");
				byte[] ren = sdt.getContent();
				// A length mismatch or any differing byte exits with status 1, whereas a failed
				// verification only prints a message.
				if (data.length != ren.length) {
					System.out.println("files don't match.");
					System.exit(1);
				}
				for (int i=0;i<data.length;i++) {
					if (data[i] != ren[i]) {
						System.out.println("files don't match.");
						System.exit(1);
					} /* if */
				} /* for */
				System.out.println("files match");
			} else {
				System.out.println("failed verification!");
			} /* if verify */
		} /* if */
		
	} /* main */
	
} /* SignFile */
