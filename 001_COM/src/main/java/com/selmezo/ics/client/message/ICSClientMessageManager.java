/*
 * Builds a signed and encrypted request message, posts it over HTTP and turns the server's answer
 * into an ICSClientReply. The constructors gather the merchant certificate, the merchant private
 * key and the server certificate, either from identities or from another manager plus overrides
 * named in a request. send(ICSClientRequest) validates the request, stores it and a read timeout
 * in fields, then calls run() on the caller's thread. run() adds headers, signs, encrypts and
 * hands the bytes to send(byte[]), which reads, decrypts and parses the answer. Results and
 * failures travel back through the shared reply and error fields, not through return values.
 */
package com.selmezo.ics.client.message;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.security.ICSIdentity;
import com.selmezo.ics.base.util.ICSBase64;
import com.selmezo.ics.client.ICSClient;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.smime.MIMEMessage;
import com.dordanor.smime.P7Composer;
import com.dordanor.smime.P7Reader;
import com.dordanor.x509.Certificate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class ICSClientMessageManager implements Runnable {

	/**
	 * Starting size of the reply buffer when the server sends no Content-Length header; the buffer
	 * doubles whenever it fills.
	 */
	protected static int MAX_MESSAGE_LEN		= 32768;  // default server reply length
	public    static String SCMP2_MESSAGE_TYPE		= "CyberSource Commerce Message/2.0";
	/**
	 * Property key whose value goes into the SCMP-Time-To-Live header and also picks the read
	 * timeout in send(ICSClientRequest).
	 */
	public    static String SCMP2_QOS_PROPERTY		= "qualityOfService"; // default: "null"
	public    static String SCMP2_RETURN_PATH_PROPERTY	= "returnPath";  // default "null"
	public    static String SMIME_HASH_TYPE		= "MD5/RSA/PKCS1Block01Pad";
 	public    static String SMIME_ENCRYPTION_TYPE	= "3DES_EDE/CBC/PKCS5Padding";
	/**
	 * In seconds; send(byte[]) multiplies it by 1000 for setReadTimeout.
	 */
	public    static int DEFAULT_TIMEOUT 		= 110;
	/**
	 * Used by both constructors when no URL is given; its port 80 is what run() records on the
	 * request when no server host is set.
	 */
	public    static String DEFAULT_URL     	= "http://ics2test.ic3.com:80";


	protected URL url				= null;
	protected ICSIdentity me 			= null; // merchant or batch user
	protected ICSIdentity you			= null; 
	protected Certificate myCert			= null;
	protected Certificate serverCert		= null;
	protected PrivateKeyInfo privateKey		= null;
        protected Properties props			= null;

	/**
	 * Set by the catch blocks of run() and send(byte[]); send(ICSClientRequest) turns a non-null
	 * value into a CERROR reply.
	 */
	protected Exception error 			= null;

	/**
	 * Written by send(byte[]), including the ETIMEOUT case that returns null, and read back by
	 * send(ICSClientRequest) after run() finishes.
	 */
	protected transient ICSClientReply reply	= null; 
	protected ICSClientRequest request			= null; 

	/**
	 * Seconds; 0 leaves the connection's read timeout unset.
	 */
	private int readTimeout = 0;

	/**
	 * Parses the three credentials from raw identity bytes. Any parse failure, or a null identity
	 * that raises NullPointerException, surfaces as one ICSException with a generic message.
	 */
	public ICSClientMessageManager(
		ICSIdentity me, ICSIdentity you, URL url, Properties props)
			throws ICSException {

        	if (url != null) {
			this.url = url; // url is set by user
		} else {
			try {
				this.url = new URL(DEFAULT_URL);    // default
        		} catch (Exception e) {
           		 	throw new ICSException(e.toString());
			}
		}
		this.me = me;
		this.you = you;
                this.props = props;
		try {
			this.myCert = new Certificate
				(new ByteArrayInputStream(me.getCertificate().getData()));
			this.privateKey = new PrivateKeyInfo
				(new ByteArrayInputStream(me.getPrivateKey().getData()));
			this.serverCert = new Certificate
				(new ByteArrayInputStream(you.getCertificate().getData()));
		}catch (Exception e) {
			// The stack trace is written to the debug file only when debugLevel is above 1.
			if (ICSClient.debugLevel > 1) {
				ICSClient.debugLog(e.toString());
				e.printStackTrace(new PrintWriter(ICSClient.debugFile));
			}
			throw new ICSException ("Certificate or key file is not valid");
		}
	}

	/**
	 * Copies credentials from msgManager when it is non-null and then applies overrides from the
	 * request. File sources are read first and Base64 strings after, so a Base64 certificate or
	 * key wins when both are given. With a null msgManager, all three credentials must come from
	 * the request or a later check throws. The request is not stored here; send(ICSClientRequest)
	 * stores it.
	 */
	public ICSClientMessageManager(ICSClientMessageManager msgManager,
		ICSClientRequest request)throws ICSException {

		String file = null;

		if (msgManager != null) {
			me = msgManager.me;
			you = msgManager.you;
			url = msgManager.url;
			myCert = msgManager.myCert;
			serverCert = msgManager.serverCert;
			privateKey = msgManager.privateKey;
			props = msgManager.props;
		} 
		if (url == null) { 
			try {
				url = new URL(DEFAULT_URL);    // default
                	} catch (Exception e) {
                        	throw new ICSException(e.toString());
			}
		}

		try {
			file = request.getServerCertFile();
			if (file != null) {
				try {
					serverCert = new Certificate(
							ICSClient.loadFileBytes(file));
				} catch (FileNotFoundException e) {
					throw new ICSException("File "+file
								+" not found");
				}
			}
			file = request.getMerchantCertFile();
			if (file != null) {
				try {
					myCert = new Certificate(
							ICSClient.loadFileBytes(file));
				} catch (FileNotFoundException e) {
					throw new ICSException("File "+file
								+"not found");
				}
			}
			file = request.getMerchantPrivateKeyFile();
			if (file != null) {
				try {
					privateKey = new PrivateKeyInfo(
							ICSClient.loadFileBytes(file));
				} catch (FileNotFoundException e) {
					throw new ICSException("File "+file
								+"not found");
				}
			}
			file = request.getMerchantPrivateKey();
			if (file != null) {
				byte[] key = ICSBase64.decode(file);
				privateKey = new PrivateKeyInfo(key);
			}
	
                        file = request.getMerchantCert();
                        if (file != null) {
                                byte[] certificate = ICSBase64.decode(file);
                                myCert = new Certificate(certificate);
                        }
	
                        file = request.getServerCert();
                        if (file != null) {
                                byte[] certificate = ICSBase64.decode(file);
                                serverCert = new Certificate(certificate);
                        }
	
			
		} catch (Exception e) {
			// file holds the last source examined, so the message names the file or Base64 string
			// that was being handled, or null if nothing was set.
			throw new ICSException("Unable to load key or certificate: "+file);
		}
		// Runs after every override so that each credential is present whichever source supplied
		// it.
		if (serverCert == null) {
			throw new ICSException("No server certificate specified");
		}
		if (myCert == null) {
			throw new ICSException("No merchant certificate specified");
		}
		if (privateKey == null) {
			throw new ICSException("No merchant merchant private key specified");
		}
		
                        
	}


	/**
	 * Needs request set beforehand by send(ICSClientRequest). As a Runnable it cannot throw, so
	 * any failure is kept in error. With props null, both Time-To-Live and Return-Path read
	 * "null".
	 */
	public void run() {
        try {
	// Format and send the request as a MIME message
		request.setRequestID();
		String smimeHeader1 = "SCMP-Request-Type: real"+"\r\n"
                        + "SCMP-Time-To-Live: " 
                        + (props != null ? props.getProperty(SCMP2_QOS_PROPERTY, "null")
				: "null")
			+ "\r\n"
                        + "SCMP-Message-Type: " + SCMP2_MESSAGE_TYPE
			+ "\r\n"
                        + "SCMP-Return-Path: " 
                        + (props != null ? 
					props.getProperty(SCMP2_RETURN_PATH_PROPERTY, "null")
				: "null")
			+ "\r\n"
			+ "SCMP-Request-ID: " + request.getRequestID()
			+ "\r\n";
		String hostName = request.getServerHost();
		if (hostName != null) {
			// They set the server host, so we take that /and/ the port.
			if (request.getServerPort() != null) {
				url = new URL("http://" + hostName + ":"
						+ request.getServerPort());
			} else {
				url = new URL("http://" + hostName);
				request.setServerPort(Integer.toString(url.getPort()));
			}
		} else {
			// They didn't set the server host, so we figure out what to use.
			request.setServerHost(url.getHost());
			request.setServerPort(Integer.toString(url.getPort()));
		}
		// String.getBytes() uses the platform default charset.
		byte[] requestBytes 
			= (request.toString()).getBytes();

		P7Composer composer = new P7Composer(requestBytes);
		composer.setPrivateKey(privateKey);
		composer.setCertificate(myCert);

		// The first header block is placed in front of the signed bytes, and that combined buffer
		// becomes the composer's content for encryption, so the header is inside the encrypted
		// part.
		byte[] newRequestBytes = composer.sign(SMIME_HASH_TYPE, null);
		byte[] tmp = 
			new byte[newRequestBytes.length+smimeHeader1.getBytes().length];
		System.arraycopy(smimeHeader1.getBytes(), 0, 
        		tmp, 0, smimeHeader1.getBytes().length);
		System.arraycopy(newRequestBytes, 0, tmp, smimeHeader1.getBytes().length,
        		newRequestBytes.length);
		newRequestBytes = tmp;

        	composer.setContent(new ContentInfo("1.2.840.113549.1.7.1",newRequestBytes));
		String smimeHeader2 = "SCMP-Protocol-Version: v2.0"+"\r\n"
			+ "SCMP-Sender-Name: "
			+ request.getSenderID() + "\r\n";
		// 168 is the key size in bits passed with the 3DES cipher; the result is encrypted for the
		// server certificate's key.
		newRequestBytes = composer.encrypt(serverCert, SMIME_ENCRYPTION_TYPE, 168);

		// The second header block is prepended after encryption, so the protocol version and
		// sender name stay readable outside the encrypted body.
		tmp = new byte[newRequestBytes.length+smimeHeader2.getBytes().length];
		System.arraycopy(smimeHeader2.getBytes(), 0, 
        		tmp, 0, smimeHeader2.getBytes().length);
		System.arraycopy(newRequestBytes, 0, tmp, smimeHeader2.getBytes().length,
        		newRequestBytes.length);
		newRequestBytes = tmp;

		// The returned reply is discarded here; it reaches the caller through the reply field.
		send(newRequestBytes);

	} catch (Exception e) {
        	error = e;
        	e.printStackTrace();
	}
	

	}
	/**
	 * Missing request or merchant_id yields a code 0 DMISSINGFIELD reply, and a sender_id that
	 * differs from the identity's name yields a code -1 CERROR reply; none of these throw. When
	 * sender_id is absent it defaults to merchant_id.
	 */
	public ICSClientReply send(ICSClientRequest request)
	throws ICSException {

        	this.request = request;

		if (request == null) {
			return (new ICSClientReply(0, "DMISSINGFIELD", 
				"ICSClient Error: No request specified"));
		}
		if (request.getMerchantID() == null) {
			return (new ICSClientReply(0, "DMISSINGFIELD", 
				"ICSClient Error: No merchant_id specified"));
			}
		if ((request.getSenderID() != null) 
				&& (!request.getSenderID().equals(me.getName()))){
			return (new ICSClientReply(-1, "CERROR", 
				"ICSClient Error: sender_id "
				+request.getSenderID()
				+" does not match the ICSClient me Identity "
				+me.getName()));

		}


		if (request.getSenderID() == null)
			request.setSenderID(request.getMerchantID());

		try {

			String qos = "null";
			
			int	timeout = 0;
			if (props != null) {
                        	qos = props.getProperty(SCMP2_QOS_PROPERTY, "null");
				qos = qos.trim();
	
				// The timeout comes from the trimmed qualityOfService value: "batch" or "null"
				// gives 110, " 30 " gives 30. Text that is not a number makes parseInt throw, and
				// that is rethrown as ICSException. With props null, the timeout stays 0 unless
				// the request supplies one.
				if (qos.equals("batch") || qos.equals("null")) {
					timeout = DEFAULT_TIMEOUT;
				} else {
                                	timeout = Integer.parseInt(qos);
				}
			}

			// A timeout set on the request overrides the props-derived value.
			if (request.getTimeout() != null)
				 timeout = Integer.parseInt(
					request.getTimeout());
			readTimeout = timeout;

			// Runs synchronously; reply and error are read right after it returns.
			run();

			if (error != null) 
				reply = new ICSClientReply(-1,
				"CERROR",
				"ICSClient Error: " + error.toString());

			// Copies the ID that run() assigned through setRequestID onto whichever reply was
			// produced.
			reply.setRequestID(request.getRequestID());

			return (reply);

		} catch (Exception e) {
		     throw new ICSException(e.toString());
		}
	}

	/**
	 * Posts the bytes and reads the whole body. It takes the cleartext path when the body lacks
	 * "v2.0" and otherwise decrypts and verifies it. It uses the url, request, readTimeout and
	 * credential fields set earlier.
	 */
	public ICSClientReply send(byte[] requestBytes)
	throws ICSException {
		HttpURLConnection conn = null;
		byte[] replyBytes=null;  
		OutputStream os = null;
	      	try  {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			if (readTimeout > 0)
				conn.setReadTimeout(readTimeout * 1000);

			String username = request.getHTTPProxyUsername();
			String password = request.getHTTPProxyPassword();

			// Basic proxy authorization is added only when both username and password are
			// non-blank; failures while removing the two fields are ignored.
			if ( !(username == null || username.trim().equals(""))
						&& !(password == null || password.trim().equals("")) ){
				String authString = username+":"+password;
				String encodedAuthString = ICSBase64.encode( authString );
				conn.setRequestProperty("Proxy-Authorization", "Basic " + encodedAuthString);

				try {
					request.removeField("http_proxy_username");
					request.removeField("http_proxy_password");
				} catch (Exception ex) {}
			}

			os = conn.getOutputStream();
			try {
				os.write(requestBytes);
			} finally {
				os.close();
			}
// Read response
		  	BufferedInputStream i =
		  		new BufferedInputStream(conn.getInputStream());
			try {
				if (conn.getResponseCode() != 200)
					throw new ICSException("HTTP response "
							+ conn.getResponseCode());
				// Read loop examples: with Content-Length 500, the loop stops at b == 500. If the
				// stream ends at 300, left becomes -1 and "Socket read failed 300" follows. With
				// no Content-Length and a 40000-byte body, the 32768 buffer fills, doubles to
				// 65536 and reading continues until -1. The buffer is then trimmed to 40000.
				boolean noLength = conn.getHeaderField("Content-Length") == null;
				int len = conn.getHeaderFieldInt("Content-Length",
                                        MAX_MESSAGE_LEN);
				replyBytes = new byte[len];
				int b = 0;
				int left = len;
				while ((noLength || b < len) && (left != -1)) {
					if (b == len) {
						byte[] grown = new byte[len * 2];
						System.arraycopy(replyBytes, 0, grown, 0, b);
						replyBytes = grown;
						len = grown.length;
					}
					try {
					left = i.read(replyBytes,b,len-b);
					} catch (IOException e) {
						// An IOException here, including a read timeout, leaves an ETIMEOUT reply
						// in the field and returns null, so send(ICSClientRequest) still returns
						// that reply.
						reply = new ICSClientReply(-1,"ETIMEOUT",
							"ICSClientRequest timed out");
						return null;
					}
					// Thread.interrupted() is static and also clears the interrupt flag.
					if (Thread.currentThread().interrupted()) {
						reply = new ICSClientReply(-1,"ETIMEOUT",
							"ICSClientRequest timed out");
				        	return null;
					}

					if (left != -1)
						b += left;
				}
				// Without a Content-Length, end of stream is the normal finish, so left is reset
				// to 0 to pass the check below.
				if (noLength && left == -1) {
					byte[] body = new byte[b];
					System.arraycopy(replyBytes, 0, body, 0, b);
					replyBytes = body;
					len = b;
					left = 0;
				}
				if (left == -1)
                			throw new ICSException("Socket read failed "+ b);
// Check for too long of message.
				if (b > len)
                                throw new ICSException("ICS server response too long "+ b);
				if (b < len)
				    throw new ICSException("ICS server response too short "+ b);
				if (b == -1)
                				throw new ICSException("ICS client read past EOF");
      				if (b == 0)
                				throw new ICSException("ICS server sent empty response");

				} finally {
					i.close();
				}
// A reply without the "v2.0" marker is taken as cleartext.
			String ret = new String(replyBytes);
			if (ret.indexOf("v2.0") == -1) { 
				if (ICSClient.debugLevel > 0) 
					ICSClient.debugLog("Warning cleartext response, no encryption");
				reply = ICSClientReply.parseICSClientReply(replyBytes);
				return(reply);
			} 
	
// Didn't timeout so disect the response
			MIMEMessage reponseMessage 
				= new MIMEMessage(replyBytes);

			// De-secure
			P7Reader reader = new P7Reader(reponseMessage.getBody());
			// The reply is opened with the merchant's own key and certificate; deSecure returning
			// false ends in "Decryption failed".
			reader.setPrivateKey(privateKey);
			reader.setCertificate(myCert);

			if (reader.deSecure()) {
				replyBytes = reader.getDesecuredMessage();
				synchronized(this) { 
					reply 
					= ICSClientReply.parseICSClientReply(replyBytes);
				}
			} else {
				if (ICSClient.debugLevel > 1)
					ICSClient.debugLog(new String(replyBytes));
				throw new ICSException ("Decryption failed");
			}
			return (reply);

		} catch (Exception e) {
        	// The response code and message are appended when available; if conn is still null,
        	// that lookup fails and is silently skipped.
        	error = e;
		String s = "Message send failed: "+ e.toString() + "\n";
		if (ICSClient.debugLevel > 0)
			if (replyBytes != null)
		 		ICSClient.debugLog(replyBytes);
		try {
			s += " Server response: "+conn.getResponseCode();	
			s += " Server message: "+conn.getResponseMessage();	
		}catch (Exception ex) { }
        	throw new ICSException(s);

      		}
	}


}
