/*
 * Polls a CRS server for a certificate whose earlier enrollment came back pending. It rebuilds the
 * query from three sources: a saved PKCSReq (subject name and registration info), the issuer name
 * in the config file, and the transaction id that CRSCertRequest or CRSCertRequest2 left in the
 * file xid. It then signs the query with the RA key and encrypts it to the CA certificate. The
 * encoded message is saved to gciReq.der before posting. A failure exits with 1, a still-pending
 * reply exits with 2, and otherwise each certificate goes to <out>N.crt.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.crs.CRSMessage;
import com.dordanor.crs.CertRepMessage;
import com.dordanor.crs.GetCertInitialMessage;
import com.dordanor.crs.PKCSReq;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.MIME;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.Name;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

public class CRSGetCertInitial {

	private static final String cp = "JKIX, copyright, 1998, ExampleSoft";

    public static void main(String args[]) throws Throwable {

		if (args.length != 3) {
			System.out.println("USAGE :");
			System.out.println("% java CRSGetCertInitial <config_file_name> <PKCSReqFile> <output_file_primary_name>");
			System.exit(1);
		}

		// ----------------------------------------
		// Load config file parameters
		// ----------------------------------------
		System.out.println("Reading config file ....");
		FileInputStream fis =  new FileInputStream(args[0]);
		Hashtable config = MIME.parseHeader(fis);
		fis.close();

		// ----------------------------------------
		// Load RA- and CA-certificates
		// ----------------------------------------
		System.out.println("Reading RA-Cert and CA-certs");
		FileInputStream raCertF =  new FileInputStream((String) config.get("ra_cert"));
		Certificate raCert = new Certificate( raCertF);
		raCertF.close();

		FileInputStream raPvkF = new FileInputStream((String) config.get("ra_pvk"));
		PrivateKeyInfo raPrivateKey = new PrivateKeyInfo(raPvkF);
		raPvkF.close();
		
		// load verisign's auto-responder's Certificates
		FileInputStream caCertF =  new FileInputStream((String) config.get("ca_cert"));
		Certificate caCert = new Certificate(caCertF);
		caCertF.close();

		// ----------------------------------------
		// Load PKCSReq
		// ----------------------------------------
		FileInputStream reqf = new FileInputStream(args[1]);
		PKCSReq pkcsReq = new PKCSReq(reqf);
		reqf.close();

		// ----------------------------------------
		// Create GetCertInitial request to get certs
		// ----------------------------------------
		Name recipient = new Name((String) config.get("issuer"));
		Name subject = pkcsReq.getSubjectName();
		byte[] regInfo = pkcsReq.getRegInfo();

		System.out.println("Creating GetCertInitial request ...");
		CRSMessage gcMsg = new GetCertInitialMessage(
				recipient, subject, regInfo);

		// transaction id of the original request, read from file "xid"
		FileInputStream xidf = new FileInputStream("xid");
		// The whole file is read as the big-endian two's-complement bytes that
		// BigInteger.toByteArray produced, so the id comes back unchanged. The file has to exist
		// in the working directory.
		byte[] xidb = new byte[xidf.available()];
		xidf.read(xidb);
		BigInteger xid = new BigInteger(xidb);
		xidf.close();
		// The id is set before createMessage so the wrapped message carries the original
		// transaction's id.
		gcMsg.setTransactionId(xid);

		gcMsg.createMessage(raCert, raPrivateKey,
				"SHA-1/RSA", caCert,
				"3DES_EDE/CBC/PKCS5Padding", 168);

		// This is written before posting, so the exact request is on disk even if the post or the
		// reply parsing fails.
		FileOutputStream reqOut = new FileOutputStream("gciReq.der");
		reqOut.write(gcMsg.encode().toByteArray());
		reqOut.close();

		System.out.println("Posting request to verisign's auto-responder ...");
		byte[] reply = gcMsg.postRequest(
				"http://secure-test-fe.bbtest.net/cgi-bin/crs.exe");

		// ----------------------------------------
		// Parse auto-responder's reply
		// ----------------------------------------
		ByteArrayInputStream bais = new ByteArrayInputStream(reply);
		CertRepMessage response = new CertRepMessage(bais);

		// decrypt the enveloped response
		if (response.isEnveloped()) {
			response.decrypt(raCert, raPrivateKey);
		}

		if (response.getPkiStatus() == 2) {
			System.out.println("Request failed. FailInfo code : " +
					BER.toHexString(0, response.getFailInfo()));
			System.exit(1);
		}

		// Exit code 2 marks still pending, as in the enrollment tools, so the tool can be rerun
		// later with the same xid file.
		if (response.getPkiStatus() == 1) {
			System.out.println("Certificate still pending");
			System.exit(2);
		}

		Vector certs = response.getCertificates();
		// Prefix out gives out0.crt, out1.crt and so on.
		for (int i=0; i<certs.size(); i++) {
			FileOutputStream out = new FileOutputStream(
					new StringBuffer(args[2]).append(
						i).append(".crt").toString());
			out.write(((Certificate)certs.elementAt(i)).encode().toByteArray());
			out.close();
		}

    }

}
