/*
 * Builds an X.509 version-1 CRL signed with a CA key and certificate, both read from files named
 * after the base name in args[0], and checks each signature against the CA's public key. The empty
 * CRL is written to <base>0.crl. When exactly one more argument names a certificate file, the CRL
 * gets a next-update time and an entry for that certificate, is signed again and is written to
 * <base>.crl. A failed verification ends the run with exit code 1.
 */
package com.dordanor.tools;

import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.CRL;
import com.dordanor.x509.CRLEntry;
import com.dordanor.x509.Certificate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class CRLGen {

	private static final String cp = "JKIX, copyright, 1998, ExampleSoft";

    public static void main(String args[]) throws Throwable {

		// ----------------------------------------
		// check params
		// ----------------------------------------
		if (args.length < 1) {
			throw new Exception("Usage: CRLGen <baseName> [<userCert-file>]");
		}

		// ----------------------------------------
		// load the ca's private-key
		// ----------------------------------------
		FileInputStream in = new FileInputStream(
				new StringBuffer(args[0]).append(".pvk").toString());
		// The key bytes are kept raw here and are parsed into a PrivateKeyInfo only just before
		// the first signing.
		byte[] pvk = new byte[in.available()];
		
		in.read(pvk);
		in.close();

		// ----------------------------------------
		// load the ca's certificate
		// ----------------------------------------
		in = new FileInputStream(
				new StringBuffer(args[0]).append(".cer").toString());
		byte[] icer = new byte[in.available()];
		
		in.read(icer);
		in.close();
		Certificate iCert = new Certificate(icer);

		// ----------------------------------------
		// create baseline v1 crl
		// ----------------------------------------
		System.out.println("Generating base v1 CRL ....");
		CRL crl = new CRL();
		// Version 0 goes with the v1 CRL this step builds. The issuer and signature algorithm are
		// copied from the CA certificate, so the CRL names the same signer whose key signs it.
		crl.setVersion(0);
		crl.setSignatureAlgorithm(iCert.getSignatureAlgorithmName());
		crl.setIssuer(iCert.getSubjectName());
		Date d = new Date();
		// The same Date d is reused later as the base for nextUpdate.
		crl.setThisUpdate(d);

		PrivateKeyInfo pvkInfo = new PrivateKeyInfo(pvk);
		crl.sign(iCert.getSignatureAlgorithmName(), pvkInfo);
		System.out.println(crl);

		// ----------------------------------------
		// write base crl to file
		// ----------------------------------------
		FileOutputStream out = new FileOutputStream(
				new StringBuffer(args[0]).append("0.crl").toString());
		// The base CRL is written before it is verified, so <base>0.crl exists even when the check
		// below fails.
		out.write(crl.getEncoded());
		out.close();

		// ----------------------------------------
		// verify crl
		// ----------------------------------------
		System.out.println("verifying crl ...");
		if (crl.verify(crl.getSignatureAlgorithmName(),
				iCert.getPublicKeyInfo()) == true) {
			System.out.println("crl okay");
		} else {
			System.out.println("crl verification failed!");
			System.exit(1);
		}

		// With one argument, or with three or more, the tool stops after the base CRL. Only
		// exactly two arguments add an entry.
		if (args.length != 2) {
			return;
		}

		// ----------------------------------------
		// load entry certificate
		// ----------------------------------------
		in = new FileInputStream(args[1]);
		icer = new byte[in.available()];
		
		in.read(icer);
		in.close();
		Certificate eCert = new Certificate(icer);

		// ----------------------------------------
		// add crl entry
		// ----------------------------------------
		System.out.println("Generating v1 CRL with entry ...");
		// nextUpdate is thisUpdate plus 86400000 ms, that is 24*60*60*1000, so one day after the
		// base time.
		crl.setNextUpdate(new Date(d.getTime()+86400000));
		crl.addCRLEntry(new CRLEntry(eCert));
		// Signing again after the changes makes the signature cover the new nextUpdate and entry,
		// with the same algorithm and key as the base CRL.
		crl.sign(iCert.getSignatureAlgorithmName(), pvkInfo);
		System.out.println(crl);
		
		// ----------------------------------------
		// verify crl
		// ----------------------------------------
		System.out.println("verifying crl ...");
		if (crl.verify(crl.getSignatureAlgorithmName(),
				iCert.getPublicKeyInfo()) == true) {
			System.out.println("crl okay");
		} else {
			System.out.println("crl verification failed!");
			System.exit(1);
		}

		// ----------------------------------------
		// write crl with entry to file
		// ----------------------------------------
		out = new FileOutputStream(
				new StringBuffer(args[0]).append(".crl").toString());
		out.write(crl.getEncoded());
		out.close();

	}
}
