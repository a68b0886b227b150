/*
 * Sends an existing PKCS#10 certification request, read from args[1], to a CRS server along with
 * registration data from a header-style config file. The request is wrapped in a message signed
 * with the RA key and encrypted to the CA certificate. The reply is decrypted if enveloped. Status
 * 2 exits with 1, and status 1 saves the transaction id to the file xid and exits with 2;
 * otherwise each certificate is written to <out>N.crt. Unlike CRSCertRequest, no key pair is made,
 * so only certificates are written.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.crs.CertRepMessage;
import com.dordanor.crs.PKCSReqMessage;
import com.dordanor.crs.VRSNRegInfo;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.MIME;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class CRSCertRequest2 {

	private static final String cp = "JKIX, copyright, 1998, ExampleSoft";

	/**
	 * Hashtable throws NullPointerException on a null value, so absent config entries are skipped
	 * rather than stored. CRSCertRequest uses this helper too.
	 */
	static void putIfPresent(Hashtable table, String key, String value) {
		if (value != null) {
			table.put(key, value);
		}
	}

    public static void main(String args[]) throws Throwable {

		if (args.length != 3) {
			System.out.println("USAGE :");
			System.out.println("% java CRSCertRequest2 <config_file_name> <pkcs10File> <output_file_primary_name>");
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
		// Load PKCS-10 CertificationRequest
		// ----------------------------------------
		fis =  new FileInputStream(args[1]);
		// The loaded request is passed on as it is, together with the registration info. Its
		// subject and key come from the file, not the command line.
		CertificationRequest request = new CertificationRequest(fis);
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
		// Create VRSNRegInfo and attributes
		// ----------------------------------------
		Hashtable regValues = new Hashtable();
		// Config keys mail_firstname and mail_lastname are stored under the mixed-case names
		// mail_firstName and mail_lastName.
		putIfPresent(regValues, "corp_company", (String) config.get("corp_company"));
		putIfPresent(regValues, "org_unit", (String) config.get("org_unit"));
		putIfPresent(regValues, "cert_type", (String) config.get("cert_type"));
		putIfPresent(regValues, "mail_firstName", (String) config.get("mail_firstname"));
		putIfPresent(regValues, "mail_lastName", (String) config.get("mail_lastname"));
		putIfPresent(regValues, "mail_email", (String) config.get("mail_email"));
		putIfPresent(regValues, "challenge", (String) config.get("challenge"));
		putIfPresent(regValues, "authenticate", (String) config.get("authenticate"));

		Vector attributes = new Vector();
		Attribute challengePassword = new Attribute("1.2.840.113549.1.9.7");
		challengePassword.addValue(
			BER.newPrintableString((String) config.get("challenge")));
		attributes.addElement(challengePassword);
		VRSNRegInfo regInfo = new VRSNRegInfo(regValues);

		// ----------------------------------------
		// Generate CRSReqMesg & post to ca
		// ----------------------------------------
		System.out.println("Creating certificate request ...");
		PKCSReqMessage pkcsReq = new PKCSReqMessage();
		pkcsReq.createCertificationRequest(request, regInfo);
		// createMessage follows createCertificationRequest and wraps that request. It signs with
		// the RA key under SHA-1/RSA and encrypts for the CA certificate with 3DES at key size
		// 168.
		pkcsReq.createMessage(raCert, raPrivateKey,
				"SHA-1/RSA", caCert,
				"3DES_EDE/CBC/PKCS5Padding", 168);

		System.out.println("Posting request to verisign's auto-responder ...");
		byte[] reply = pkcsReq.postRequest(
				"http://secure-test-fe.bbtest.net/cgi-bin/crs.exe");

		// ----------------------------------------
		// Parse auto-responder's reply
		// ----------------------------------------
		System.out.println("Writing certificates to disk");
		ByteArrayInputStream bais = new ByteArrayInputStream(reply);
		CertRepMessage response = new CertRepMessage(bais);

		// decrypt the enveloped response
		if (response.isEnveloped()) {
			// The reply is opened with the same RA certificate and key pair that signed the
			// outgoing message.
			response.decrypt(raCert, raPrivateKey);
		}

		// Status 2 prints the fail info in hex and exits with 1, status 1 exits with 2, and any
		// other value continues.
		if (response.getPkiStatus() == 2) {
			System.out.println("Certificate request failed. FailInfo code:" +
					BER.toHexString(0, response.getFailInfo()));
			System.exit(1);
		}

		if (response.getPkiStatus() == 1) {
			System.out.println(
				"Certificate approval is pending. Use the GetCertInitial " +
				"message to check the status of your request. ");
			// These BigInteger.toByteArray bytes are what CRSGetCertInitial reads back from xid in
			// the working directory.
			java.nio.file.Files.write(java.nio.file.Paths.get("xid"), pkcsReq.getTransactionId().toByteArray());
			System.exit(2);
		}

		Vector certs = response.getCertificates();
		// Index i is appended to the prefix, giving out0.crt, out1.crt and so on. Nothing is
		// written for an empty list.
		for (int i=0; i<certs.size(); i++) {
 			
			FileOutputStream fos = new FileOutputStream(
					new StringBuffer(args[2]).append(
                                        	i).append(".crt").toString());
			fos.write(((Certificate)certs.elementAt(
							i)).encode().toByteArray());
			fos.close();
		}
    }
}
