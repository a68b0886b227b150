package com.dordanor.smime;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.Base64;
import com.dordanor.x509.Certificate;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;
import java.util.Vector;

/**
 * P7Composer is a class that implements the functionality to process an
 * application-specific content into a P7 message with optional signing
 * and encryption, and optionally sequentially sending this processed message
 * over Internet via SMTP protocol.<p>
 *  
 * Utilizes the classes which can be found in com.dordanor.cipher
 * and other packages.<Br>Summary of steps is as follows:
 * <Br> - create a P7Composer object
 * <Br> - use its methods to set parameters required for operation 
 * <Br> - use its methods to process content as - encrypt(), sign() etc,
 * <Br> - and finally use methods to send the processed P7 message to 
 *   specified email address or store it in a file
 * <Br><Br>
 *  
 */


public class P7Composer {

	private static final String cp = "JKIX, copyright, 1998, XETI";
	
	//P7 related members
	protected ContentInfo 		content    = null;

	protected PrivateKeyInfo 	privateKey 		= null;
	protected Certificate		certificate		= null;
	protected Certificate		recipientCertificate		= null;
	
	//optional parameters for used for sending P7 files over SMTP
	private 	String	sendersAlias = null;
	private 	String	mailSubject  = null;
	
	//SMTP related members
	protected final int SMTP_PORT = 25;
	
	private static final String CRLF = "\r\n";	

	/**
	 * constructor 
	 * @param fileIs InputStream containing the input file 
	 * @exception CodingException bad coding of data read and ASN.1 processing
	 * @exception IOException reading of message failed due to I/O exceptions
	 */
	public P7Composer(InputStream fileIs) throws CodingException, IOException
	{
	    byte data[] = fileIs.readAllBytes();
	   
		content = new ContentInfo("1.2.840.113549.1.7.1", data);
	}

	/**
	 * constructor 
	 * @param data to construct content info from 
	 * @exception CodingException bad coding of data read and ASN.1 processing
	 */
	public P7Composer(byte[] data) throws CodingException
	{
		content = new ContentInfo("1.2.840.113549.1.7.1", data);
	}
	
	/**
	 * encrypt the data content
	 * @param recCert recipient's X509 certificate
	 * @param algorithm name of the encryption algorithm
     * @param keysize in bits
	 * @return array of encrypted bytes
	 * @exception KeyException Key handling failed
	 * @exception CodingException ASN.1 encoding of data failed
	 * @exception NoSuchAlgorithmException trying to use non-implemented algorithm
	 * @exception CipherException exception in running cipher functions
	 * @exception IOException reading of message failed due to I/O exceptions
	 * @exception ParameterRequiredException try to set a required parameter to null
	 * @exception FailedOperationException a requested operation failed for various reasons
	 */
	public byte[] encrypt(Certificate recCert, String algorithm, int keysize) 
	throws KeyException, 
		CodingException, 
		NoSuchAlgorithmException, 
		CipherException,
		IOException,
		ParameterRequiredException,
		FailedOperationException
	{
		if (content == null)
			throw new ParameterRequiredException("No content to encrypt");
		
		if (!content.isData())
			throw new FailedOperationException("Content being encrypted is not of type data");
		
		if (!content.encrypt(algorithm, keysize, recCert))
			throw new FailedOperationException("Encryption failed");
 

        StringBuffer appendix = new StringBuffer();

        appendix.append("MIME-Version: 1.0"+CRLF);
        appendix.append("Content-Type: application/x-pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\""+CRLF);
        appendix.append("Content-Transfer-Encoding: base64"+CRLF);
        appendix.append("Content-Disposition: attachment; filename=\"smime.p7m\""+CRLF);
        appendix.append("X-Mailer: XETI's JKIX 1.0 P7Composer" + CRLF + CRLF);
       
        byte [] data = appendix.toString().getBytes();
        byte [] b64_coded = Base64.encode(content.encode().toByteArray());
       
        byte [] result = new byte[data.length + b64_coded.length];
        
        System.arraycopy(data, 0, result, 0, data.length) ;
        System.arraycopy(b64_coded, 0, result, data.length, b64_coded.length) ;
 

        recipientCertificate = recCert;
        return result;
    }

	/**
	 * Send the data content as mail
	 * @param sendTo string representing email id to send this mail to
	 * @param smtpServer address of smtp server to send mail to
	 * @return true if successful
	 * @exception UnknownHostException failed to locate specified smtp server
	 * @exception CodingException ASN.1 encoding of data failed
	 * @exception IOException reading of message failed due to I/O exceptions, or the server refused it
	 * @exception ParameterRequiredException try to set a required parameter to null
	 */
	public boolean mail(String smtpServer, String sendTo)
        throws 
            UnknownHostException,
            IOException, 
            ParameterRequiredException,
            CodingException
	{
		if (content == null)
			throw new ParameterRequiredException("No content to mail");
        
        byte [] b64_coded = Base64.encode(content.encode().toByteArray());
        
        Socket 			sendSocket;
		PrintWriter		os;
		BufferedReader 	is;
                
        // try to connect to the server
        sendSocket = new Socket(smtpServer, SMTP_PORT);
        os = new PrintWriter(sendSocket.getOutputStream(), true) {
            public void println() { print(CRLF); flush(); } // SMTP lines end in CR LF
        };
        
        is = new BufferedReader(new InputStreamReader(sendSocket.getInputStream()));
        

        BER er = certificate == null ? null : certificate.getSubjectName().getValueByOid("1.2.840.113549.1.9.1");
		String	 sendersEmailId = null;
		
        if (er!=null)
            sendersEmailId = new String(er.data);
        
        // recipient's email-id if sending the message
		if ((recipientCertificate != null) && (sendTo == null))
		{
			er = recipientCertificate.getSubjectName().getValueByOid("1.2.840.113549.1.9.1");
			
			if (er!=null)
				sendTo = new String(er.data);
		}

        expect(is);
        os.println("HELO " + sendSocket.getLocalAddress().getHostName());
        expect(is);
        os.println("MAIL FROM:<" + sendersEmailId + ">");
        expect(is);
        os.println("RCPT TO:<" + sendTo + ">");
        expect(is);
        os.println("DATA");
        expect(is);

        if (sendersAlias != null) {
            os.println("From: " + sendersAlias + " <" + sendersEmailId + ">");
        } else {
            os.println("From: <" + sendersEmailId + ">");
        }

        if (mailSubject != null) {
            os.println("Subject: " + mailSubject);
        }

        os.println("MIME-Version: 1.0");
        os.println("Content-Type: application/x-pkcs7-mime; name=smime.p7m");
        os.println("Content-Transfer-Encoding: base64");
        os.println("Content-Disposition: attachment; filename=smime.p7m");
        os.println("X-Mailer: XETI's JKIX 1.0 P7Composer");

		// The separating blank line
        os.println();
		
        os.write(new String(b64_coded).replace("\n", CRLF));

        os.println();
        // terminate with a '.' on line by itself
        os.println(".");
        expect(is);
        os.println("QUIT");
        is.readLine();
		os.close();

        return true;
    }

	/** Reads a reply; unless its code starts with 2 (done) or 3 (go on), closes the connection and throws it. */
	private static void expect(BufferedReader is) throws IOException
	{
		String reply = is.readLine();
		if (reply == null || !(reply.startsWith("2") || reply.startsWith("3"))) {
			is.close();
			throw new IOException("The SMTP server refused: " + reply);
		}
	}
	
	/**
	 * save P7 message to a file
	 * @param filename name of file to save P7 message to
	 * @param sendTo string representing email id to send this mail to
	 * @exception CodingException ASN.1 encoding of data failed
	 * @exception IOException reading of message failed due to I/O exceptions
	 */
    public void saveToFile(String filename, String sendTo)
		throws 
            CodingException,
            IOException
	{
		if (content == null)
			throw new IOException("No content to save to file");
			
		BER er = certificate == null ? null : certificate.getSubjectName().getValueByOid("1.2.840.113549.1.9.1");
		String	 sendersEmailId = null;
		
        if (er!=null)
            sendersEmailId = new String(er.data);

        // recipient's email-id if sending the message
		if ((recipientCertificate != null) && (sendTo == null))
		{
			er = recipientCertificate.getSubjectName().getValueByOid("1.2.840.113549.1.9.1");
			
			if (er!=null)
				sendTo = new String(er.data);
		}

		
                        
        Date sdf = new Date();
		StringBuffer appendix = new StringBuffer();
        
        appendix.append("From: <"+sendersEmailId+">"+CRLF);
        appendix.append("To: <"+sendTo+">"+CRLF);
		appendix.append("Date: " + sdf.toString() + CRLF);

		if (mailSubject != null)
			appendix.append("Subject: "+mailSubject+CRLF);
		
        appendix.append("MIME-Version: 1.0"+CRLF);
        appendix.append("Content-Type: application/x-pkcs7-mime; name=\"smime.p7m\""+CRLF);
        appendix.append("Content-Transfer-Encoding: base64"+CRLF);
        appendix.append("Content-Disposition: attachment; filename=\"smime.p7m\""+CRLF);
        appendix.append("X-Mailer: XETI's JKIX 1.0 P7Composer" + CRLF + CRLF);
       
        byte [] data = appendix.toString().getBytes();
        byte [] b64_coded = Base64.encode(content.encode().toByteArray());
       
        byte [] result = new byte[data.length + b64_coded.length];
        
        System.arraycopy(data, 0, result, 0, data.length) ;
        System.arraycopy(b64_coded, 0, result, data.length, b64_coded.length) ;
 
        FileOutputStream fos = new FileOutputStream(filename);
        
        fos.write(result);
        fos.close();
	}

    /**
     * set the Certificate object
     * @param cert X509 certificate to set
     */
	public void setCertificate(Certificate cert)
	{
		certificate = cert;
	}

    /**
     * set the ContentInfo object
     * @param ci ContentInfo to set
     */
	public void setContent(ContentInfo ci)
	{
		content = ci;
	}

	/**
	 * set Subject string to be used in mailings
	 * @param subject to set. e.g "Quarterly Report"
	 */
	public void setMailSubject(String subject)
	{
		mailSubject = subject;
	}
	
    /**
     * set the PrivateKey 
     * @param pKey Private Key info to set
     */
	public void setPrivateKey(PrivateKeyInfo pKey)
	{
		privateKey = pKey;
	}
	
	/**
	 * sets alias of the senders' name
	 * @param alias to set
	 */

	public void setSendersAlias(String alias)
	{
		sendersAlias = alias;
	}
	
	/**
	 * sign the data content
	 * @param algorithm name of the digest algorithm
	 * @param signedAttributes to be signed
	 * @return encoded signed message
	 * @exception CodingException ASN.1 encoding of data failed
	 * @exception KeyException Key handling failed 
	 * @exception NoSuchAlgorithmException trying to use non-implemented algorithm 
     * @exception SignatureException general signature exception
     * @exception FailedOperationException operation such as encryption or signing failed
	 * @exception ParameterRequiredException try to set a required parameter to null
	 */
	public byte[] sign(String algorithm, Vector signedAttributes)  
		throws CodingException,
				KeyException,
				NoSuchAlgorithmException,
				SignatureException,
				FailedOperationException,
				ParameterRequiredException
	{
		if (content == null)
			throw new ParameterRequiredException("No Content to sign");
		
		if (!content.isData())
			throw new FailedOperationException("Content being signed is not of type - data");
		
		if (!content.sign(certificate, privateKey, algorithm, null, signedAttributes))
			throw new FailedOperationException("Signing failed");

        StringBuffer appendix = new StringBuffer();

        appendix.append("MIME-Version: 1.0"+CRLF);
        appendix.append("Content-Type: application/x-pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\""+CRLF);
        appendix.append("Content-Transfer-Encoding: base64"+CRLF);
        appendix.append("Content-Disposition: attachment; filename=\"smime.p7m\""+CRLF);
        appendix.append("X-Mailer: XETI's JKIX 1.0 P7Composer" + CRLF + CRLF);
       
        byte [] data = appendix.toString().getBytes();
        byte [] b64_coded = Base64.encode(content.encode().toByteArray());
       
        byte [] result = new byte[data.length + b64_coded.length];
        
        System.arraycopy(data, 0, result, 0, data.length) ;
        System.arraycopy(b64_coded, 0, result, data.length, b64_coded.length) ;
 
        return result;
	}
}
