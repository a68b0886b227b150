/*
 * Enrolls a freshly generated 1024-bit RSA key pair with a CRS server. It reads settings from a
 * header-style config file and builds a certificate request for the subject named in args[1]. That
 * request is wrapped in a message signed with the RA key and encrypted to the CA certificate, then
 * posted. The key pair is saved as <out>.pub and <out>.pri before the reply is parsed. A failed
 * reply exits with 1, and a pending one saves the transaction id to the file xid for
 * CRSGetCertInitial and exits with 2; otherwise each returned certificate goes to <out>N.crt.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.cipher.Crypto;
import com.dordanor.crs.CertRepMessage;
import com.dordanor.crs.PKCSReqMessage;
import com.dordanor.crs.VRSNRegInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.MIME;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

public class CRSCertRequest {

	private static final String cp = "JKIX, copyright, 1998, ExampleSoft";

    public static void main(String args[]) throws Throwable {

		if (args.length != 3) {
			System.out.println("USAGE :");
			System.out.println("% java CRSCertRequest <config_file_name> <subject-name> <output_file_primary_name>");
			System.exit(1);
		}
		
		// ----------------------------------------
		// Load config file parameters
		// ----------------------------------------
		System.out.println("Reading config file ....");
		FileInputStream fis =  new FileInputStream(args[0]);
		// Parsed header values are looked up by key below. ra_cert, ra_pvk and ca_cert have to be
		// present, since each one is opened as a file path.
		Hashtable config = MIME.parseHeader(fis);
		fis.close();

		// ----------------------------------------
		// Generate RSA keys
		// ----------------------------------------
		System.out.println("Generating RSA key pair ...");
		Crypto.setNativeMode(true);
		// random seed for the key generator
		byte[] seed = new byte[20];
		// The 20 random bytes only seed the key generator and are not stored anywhere.
		new SecureRandom().nextBytes(seed);
		// keys[0] holds the encoded public key and keys[1] the encoded private key, as the parsing
		// below and the .pub and .pri files show.
		byte[][] keys = Crypto.generateKeyPair("RSA", 1024,
				seed);

		ByteArrayInputStream bais = new ByteArrayInputStream(keys[0]);
		PublicKeyInfo publicKey = new PublicKeyInfo(bais);

		bais = new ByteArrayInputStream(keys[1]);
		PrivateKeyInfo privateKey = new PrivateKeyInfo(bais);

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
		// Values go through putIfPresent because Hashtable rejects null values. Config keys
		// mail_firstname and mail_lastname are stored under mail_firstName and mail_lastName.
		CRSCertRequest2.putIfPresent(regValues, "corp_company", (String) config.get("corp_company"));
		CRSCertRequest2.putIfPresent(regValues, "org_unit", (String) config.get("org_unit"));
		CRSCertRequest2.putIfPresent(regValues, "cert_type", (String) config.get("cert_type"));
		CRSCertRequest2.putIfPresent(regValues, "mail_firstName", (String) config.get("mail_firstname"));
		CRSCertRequest2.putIfPresent(regValues, "mail_lastName", (String) config.get("mail_lastname"));
		CRSCertRequest2.putIfPresent(regValues, "mail_email", (String) config.get("mail_email"));
		CRSCertRequest2.putIfPresent(regValues, "challenge", (String) config.get("challenge"));
		CRSCertRequest2.putIfPresent(regValues, "authenticate", (String) config.get("authenticate"));

		Vector attributes = new Vector();
		// The challenge value is sent twice: once as this request attribute and once as the
		// challenge registration field above.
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
		// The request is signed with the new private key. createMessage then wraps it, signing
		// with the RA key under SHA-1/RSA and encrypting for the CA certificate with 3DES at key
		// size 168.
		pkcsReq.createCertificationRequest(args[1],
				publicKey, attributes, "SHA-1/RSA",
				privateKey, regInfo);
		pkcsReq.createMessage(raCert, raPrivateKey,
				"SHA-1/RSA", caCert,
				"3DES_EDE/CBC/PKCS5Padding", 168);
		System.out.println("Posting request to verisign's auto-responder ...");
		byte[] reply = pkcsReq.postRequest(
				"http://secure-test-fe.bbtest.net/cgi-bin/crs.exe");

		// ----------------------------------------
		// Parse auto-responder's reply. Setup keystore
		// & certstore
		// ----------------------------------------
		System.out.println("Writing keys and certificates to disk");
		FileOutputStream fos = new FileOutputStream(
				new StringBuffer(args[2]).append(".pub").toString());
		// The keys are written before the reply is examined. They therefore survive a failed or
		// pending request and can be paired with a certificate fetched later.
		fos.write(keys[0]);
		fos.close();
		
		fos = new FileOutputStream(
				new StringBuffer(args[2]).append(".pri").toString());
		fos.write(keys[1]);
		fos.close();
		
		bais = new ByteArrayInputStream(reply);
		CertRepMessage response = new CertRepMessage(bais);

		// decrypt the enveloped response
		if (response.isEnveloped()) {
			// An enveloped reply is opened with the RA certificate and key, the same pair that
			// signed the outgoing message.
			response.decrypt(raCert, raPrivateKey);
		}

		// Status 2 is handled as failure and 1 as pending. Any other value falls through to saving
		// certificates.
		if (response.getPkiStatus() == 2) {
			System.out.println("Certificate request failed. FailInfo code:" +
					BER.toHexString(0, response.getFailInfo()));
			System.exit(1);
		}

		if (response.getPkiStatus() == 1) {
			System.out.println(
				"Certificate approval is pending. Use the GetCertInitial " +
				"message to check the status of your request. ");
			// BigInteger.toByteArray bytes are what CRSGetCertInitial turns back into the same
			// number with new BigInteger(byte[]). The file xid lands in the working directory and
			// is overwritten on each pending request.
			java.nio.file.Files.write(java.nio.file.Paths.get("xid"), pkcsReq.getTransactionId().toByteArray());
			System.exit(2);
		}

		Vector certs = response.getCertificates();
		// File names append the index, so prefix out gives out0.crt, out1.crt and so on. An empty
		// list writes nothing.
		for (int i=0; i<certs.size(); i++) {
			fos = new FileOutputStream(
					new StringBuffer(args[2]).append(
                                        	i).append(".crt").toString());
			fos.write(((Certificate)certs.elementAt(
							i)).encode().toByteArray());
			fos.close();
		}

    }
}
