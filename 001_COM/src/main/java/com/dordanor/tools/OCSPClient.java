/*
 * Queries an OCSP responder about one certificate. It builds a request that identifies the
 * certificate by its serial number and its CA certificate using SHA-1, POSTs the DER request over
 * plain HTTP and takes the body of the MIME reply. That body is parsed as an OCSP response, whose
 * signature is checked against the responder certificate. Finally the status recorded for the
 * certificate is looked up and printed.
 */
package com.dordanor.tools;

import com.dordanor.ocsp.CertID;
import com.dordanor.ocsp.OCSPRequest;
import com.dordanor.ocsp.OCSPResponse;
import com.dordanor.smime.MIMEMessage;
import com.dordanor.util.HttpClient;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.GeneralName;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class makes an OCSP query to check the status of an existing certificate.
 * It first creates a OCSP request and then POSTs it to the OCSP responder URL.
 * It then reads the response and verifies this.
 */
public class OCSPClient {
	
	public static void main(String args[]) throws Throwable {
		if(args.length < 4) {
			System.out.println("USAGE : ");
			System.out.println("% java OCSPClient <req_cert> <ca_cert> <responder_cert> <ocsp_responder_url>");
			System.out.println("<req_cert> is the certificate whose revocation status is being queried");
			System.out.println("<ca_cert>  is the certificate of the CA for req_cert");
			System.out.println("<responder_cert> is the responder's certificate (to check signature)");
			System.out.println("<ocsp_responder_url> The url where the OCSP responder resides");
			System.exit(1);
		}
		
		FileInputStream fis = new FileInputStream(args[0]);
		Certificate reqCert = new Certificate(fis);
		fis.close();

		fis = new FileInputStream(args[1]);
		Certificate caCert = new Certificate(fis);
		fis.close();
		
		fis = new FileInputStream(args[2]);
		Certificate responderCert = new Certificate(fis);
		fis.close();

		/* Create a ocsp request with using sha-1 hash algorithm */
		GeneralName requester = new GeneralName(caCert.getSubjectName());
		// The CA certificate's subject name serves as the requester name in the request.
		OCSPRequest ocspReq = new OCSPRequest(0, requester);
		
		BigInteger serialNumber = reqCert.getSerialNumber();
		ocspReq.addRequestToQuery(serialNumber, caCert, "SHA-1");
		// The CertID is built from the same serial number, CA certificate and hash name as the
		// query entry, so getCertStatus can find the matching answer; changing one without the
		// other breaks the lookup.
		CertID cID = new CertID(serialNumber, caCert, "SHA-1");
		
		/* POSTing to an OCSP Responder */
		String urlStr = args[3];
		HttpClient client = new HttpClient(new URL(urlStr), false); // no ssl
		client.connect();
		
		Hashtable headers = new Hashtable();
		headers.put("Proxy-Connection", "Keep-Alive");
		headers.put("Accept-Language", "en");
		headers.put("Accept", "*/*");
		headers.put("Accept-Charset", "iso-8859-1,*,utf-8");
		headers.put("Content-type", "application/ocsp-request");
		// The content type is set both through these headers and in the text later passed to
		// postBody.
		client.setHeader(headers);
		
		byte[] body = ocspReq.encode().toByteArray();
		String CRLF = "\r\n";
		String header = "Content-type: application/ocsp-request" + CRLF;
		header += "Content-length: " + body.length + CRLF;
		header += CRLF;
		// ISO-8859-1 maps each byte value 0–255 to exactly one char, so the binary DER body can
		// travel in a String without its byte values changing.
		header += new String(body, "ISO-8859-1");
		
		client.postBody(header);
		client.checkResponseCode();
		InputStream is = client.getInputStream();
		// Only the MIME body is handed to the OCSP parser, and any MIME headers are dropped.
		MIMEMessage mm = new MIMEMessage(is);
		body = mm.getBody();
		ByteArrayInputStream bais = new ByteArrayInputStream(body);
		OCSPResponse ocspResp = new OCSPResponse(bais);

		// print out 
		System.out.println(ocspResp.toString());

		// verify signature on response
		if(ocspResp.verify(responderCert)) {
			System.out.println("Signature on response verified");
		} else {
			System.out.println("Signature on response could not be verified");
		}

		// Codes 0, 1 and 2 print the three messages below, and any other value prints nothing.
		int code = ocspResp.getCertStatus(cID);

		if(code == 0) {
			System.out.println("The certificate is good");
		} else if(code == 1) {
			System.out.println("The certificate has been REVOKED");
		} else if(code == 2) {
			System.out.println("The designated OCSP responder cannot ascertain the status of this certificate (CA not supported)");
		}
	}
}
