/*
 * Asks a CRS server for the CRL of the CA that issued a given certificate. The issuer name of the
 * certificate in args[3] and the current time form a GetCRL request. That request is signed with
 * the RA key from args[0] and args[1] and encrypted to the CA certificate in args[2]. The reply's
 * status is checked before the reply is decrypted, status 2 exits with 1, and every returned CRL
 * is written to <args[4]>N.crl.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.crs.CRSMessage;
import com.dordanor.crs.CertRepMessage;
import com.dordanor.crs.GetCRLMessage;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.CRL;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

// java CRSGetCRL <RA-Cert> <RA-PrivateKey> <caCert> <subjectCert> <outFile>

public class CRSGetCRL {

	private static final String cp = "JKIX, copyright, 1998, ExampleSoft";

    public static void main(String args[]) throws Throwable {

		// ----------------------------------------
		// check params
		// ----------------------------------------
		if (args.length < 5) {
			System.out.println("USAGE :");
			System.out.println("% java CRSGetCRL <RA-Cert> <RA-PrivateKey> <caCert> <subjectCert> <outFile>");
			System.out.println("Refer to documentation for further help.");
			System.out.println("Note: You need access to a server supporting CRS to run this utility.");
			System.exit(1);
		}

		// ----------------------------------------
		// Load RA-Cert
		// ----------------------------------------
		FileInputStream in =  new FileInputStream(args[0]);
		Certificate raCert = new Certificate(in);
		in.close();

		in = new FileInputStream(args[1]);
		PrivateKeyInfo raPrivateKey = new PrivateKeyInfo(in);
		in.close();

		// load verisign's auto-responder's Certificates
		in =  new FileInputStream(args[2]);
		Certificate caCert = new Certificate(in);
		in.close();

		// load the cert
		in =  new FileInputStream(args[3]);
		Certificate cert = new Certificate(in);
		in.close();

		// create the request and encapsulate it
		CRSMessage req = new GetCRLMessage(cert.getIssuerName(), new Date());
		req.createMessage(raCert, raPrivateKey,
				"SHA-1/RSA", caCert,
				"3DES_EDE/CBC/PKCS5Padding", 168);

		// post it
		byte[] reply = req.postRequest(
				"http://secure-test-fe.bbtest.net/cgi-bin/crs.exe");

		// ----------------------------------------
		// Parse auto-responder's reply
		// ----------------------------------------
		ByteArrayInputStream bais = new ByteArrayInputStream(reply);
		CertRepMessage response = new CertRepMessage(bais);
		// Only status 2 stops the run. A pending status is not singled out and goes on to the CRL
		// loop.
		if (response.getPkiStatus() == 2) {
			System.out.println("GetCert message was not successful");
			System.out.println(
					"FailInfo code : " + BER.toHexString(0, response.getFailInfo()));
			System.exit(1);
		}

		// decrypt the enveloped response
		if (response.isEnveloped()) {
			response.decrypt(raCert, raPrivateKey);
		}

		Vector crls = response.getCRLs();
		// With outFile crl, the files are crl0.crl, crl1.crl and so on.
		for (int i=0; i<crls.size(); i++) {
			FileOutputStream out = new FileOutputStream(
					new StringBuffer(args[4]).append(
						i).append(".crl").toString());
			out.write(((CRL)crls.elementAt(i)).encode().toByteArray());
			out.close();
		}

    }
}
