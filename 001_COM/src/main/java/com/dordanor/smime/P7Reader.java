/*
 * Unwraps a PKCS#7 message, possibly nested, into its innermost body. The constructors only store
 * bytes, and deSecure drives the work. deSecure decodes them into content, then loops: enveloped
 * data is decrypted with the private key and certificate set beforehand, signed data has every
 * signer checked by verifyAll, and plain data is read directly. Each result goes to MIMEMessage,
 * and if that holds another PKCS#7 body, content and signedPart are replaced and the loop runs
 * again. The encrypted, signed and validSign flags record which layers were met, and
 * desecuredMessage keeps the final body.
 */
package com.dordanor.smime;

import com.dordanor.asn.CodingException;
import com.dordanor.cipher.CipherException;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs7.EnvelopedData;
import com.dordanor.pkcs7.SignedData;
import com.dordanor.pkcs7.SignerInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Vector;

public class P7Reader {

	private static final String cp = "JKIX, copyright, 1998, XETI";

	/**
	 * Raw input; decode rejects it when it is null, empty or does not start with a SEQUENCE tag.
	 */
	protected byte[] 	message = null;
	protected byte[]	desecuredMessage = null;
	/**
	 * Body returned by getData when a ContentInfo carries no content of its own and passed to
	 * SignedData.verify; deSecure replaces it with mime.getSignedPart() whenever it unwraps a
	 * nested layer.
	 */
	protected byte[]	signedPart = null;

	protected ContentInfo 		content = null;
	
	//flags indicating returned message's security properties
	private boolean signed = false;
	/**
	 * Becomes true only when verifyAll succeeds inside deSecure, or takes the result of verify.
	 */
	private boolean validSign = false;
	private boolean encrypted = false;
	
	private boolean debug = false;
	
	protected PrivateKeyInfo privateKey = null;
	protected Certificate certificate = null;
	protected String encryptionAlgorithm = null;

	/**
	 * Copies the stream in 4096-byte chunks until read reports -1; the stream is left open for the
	 * caller.
	 */
	public P7Reader(InputStream fileIs) throws IOException
    {
    // read until the end of the stream is reached
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] buf = new byte[4096];
	    int len;
	    
	    while ((len = fileIs.read(buf)) != -1)
	        bos.write(buf, 0, len);
	    
	    message = bos.toByteArray();
    }

	public P7Reader(byte [] mes)
	{
		message = mes;
	}

	/**
	 * For a message whose signed body is held apart from the PKCS#7 part, so verification and
	 * getData can use it.
	 */
	public P7Reader(byte [] signedPart, byte[] body)
	{
		this.signedPart = signedPart;
		message = body;
	}

	public boolean deSecure() 
		throws 
			ParameterRequiredException, 
			FailedOperationException,
			IOException,
			CodingException,
			KeyException,
			SignatureException,
			NoSuchAlgorithmException
	{
		// Throws before any flag is touched when the message is missing or not a SEQUENCE.
		decode();
		
		if (! (content.isEnvelopedData() || content.isData() || content.isSignedData()) )
			throw new FailedOperationException("\n" + 
												"Content type: " + 
												ContentInfo.id2name.get(content.getContentType()) + 
												" ( " + 
												content.getContentType() + 
												" )" +
												" not supported...");

		// Each round either unwraps one layer and continues with the nested PKCS#7, or stores the
		// body in desecuredMessage and reaches the break. For example, enveloped data holding
		// signed data takes two rounds: decrypt, then verify and store.
		while(true)
		{
			if (content.isEnvelopedData())
			{
				// Set before the key checks, so isEncrypted reports true even when a missing key
				// aborts the call.
				encrypted = true;
				
				if (privateKey == null)
					throw new ParameterRequiredException("Private Key");
			
				if (certificate == null)
					throw new ParameterRequiredException("User Certificate");

				byte [] data = null;

				// Any exception from decryption is rewrapped as FailedOperationException, so
				// callers see a single type here; a null result means content.decrypt returned
				// false.
				try 
				{
					data = getDecryptedMessage(privateKey, certificate);
				} 
				catch(Exception e) 
				{
					throw new FailedOperationException("Encryption Failed:" + e.toString());
				}
				
				if (data == null)
					throw new FailedOperationException("Decryption Failed");
				
				if (debug)
				{				
					System.out.println("\nThe Encrypted message is :");
					System.out.write(data);
					System.out.println("\n");
				}
				
				MIMEMessage mime = new MIMEMessage(data);
				byte[]		ber  = mime.getPKCS7();
				
				if (ber != null)
				{
					setContent(new ContentInfo(ber));
					signedPart = mime.getSignedPart();
					continue;
				}
				
				desecuredMessage = data;
			}
			else
			if (content.isSignedData())
			{
				signed = true;
				// A failed check returns false instead of throwing; desecuredMessage is left
				// unchanged and validSign stays false.
				if (!verifyAll())
				{
					if (debug)
						System.out.println("Verification of Signed Data failed");
						
					return false;
				}
				validSign = true;
					
				byte [] data = getSignedData();
				
				if (debug)
				{				
					System.out.println("\nThe Signed message is :");
					System.out.write(data);
					System.out.println("\n");
				}

				MIMEMessage mime = new MIMEMessage(data);
				byte[]		ber  = mime.getPKCS7();
				
				if (ber != null)
				{
					setContent(new ContentInfo(ber));
					signedPart = mime.getSignedPart();
					continue;
				}

				desecuredMessage = data;
			}
			else 
			if (content.isData())
			{
				// getData falls back to signedPart when the data content is empty, so a separately
				// held body still comes out here.
				byte [] data = getData(content);

				if (data == null)
					throw new FailedOperationException("No content");

				if (debug)
				{				
					System.out.println("\nThe message is :");
					System.out.write(data);
					System.out.println("\n");
				}

				MIMEMessage mime = new MIMEMessage(data);
				byte[]		ber  = mime.getPKCS7();
				
				if (ber != null)
				{
					setContent(new ContentInfo(ber));
					signedPart = mime.getSignedPart();
					continue;
				}
				
				desecuredMessage = data;
			}
			else
				throw new FailedOperationException("\n" + 
													"Content type: " + 
													ContentInfo.id2name.get(content.getContentType()) + 
													" ( " + 
													content.getContentType() + 
													" )" +
													" not supported...");
			break;
		}
			
		return true;
	}

    /**
	 * Decodes the stored message
	 * @exception CodingException exception in ASN.1 or other coding
	 * @exception IOException reading of message failed due to I/O exceptions
	 */
    public void decode()
	throws 
            CodingException,
            IOException
        
    {
		if (message == null || message.length == 0)
	        throw new CodingException("No message to decode");
        
		// the message must start with an ASN.1 SEQUENCE tag
		if ((message[0] & 0x1F) != 16)	
           throw new CodingException("Message is not in PKCS#7 format");
        
	    content = new ContentInfo(message);
    } 
        

	/** 
	 * helper routine to extract data from content
	 */
	protected byte[] getData(ContentInfo ci) throws CodingException
	{
		byte[] data = null;

		data = ci.getContent();
		
		// The fallback applies only when the content is null; non-null content always wins over
		// signedPart.
		if ((data == null) && (signedPart != null))
			return signedPart;
		else
			return data;
	}

	/**
	 * Returns the decrypted message
	 * @param privateKey private key used for decryption
	 * @param certificate certificate of the recipient
	 */
	public byte[] getDecryptedMessage(
		PrivateKeyInfo privateKey, 
		Certificate certificate 
	) throws
			CodingException,
			CipherException,
			NoSuchAlgorithmException,
			KeyException,
			IOException
	{
		if (content == null)
			throw new CodingException("There is not content to decrypt");
		
		if (!content.isEnvelopedData())
	        throw new CodingException("Content is not EnvelopedData. Cannot decrypt.");

		
		// The algorithm name is read before decrypting, so getEncryptionAlgorithm has it even when
		// decryption fails.
		EnvelopedData ed = new EnvelopedData(content.getContentBER());
		
		encryptionAlgorithm = ed.encryptedContentInfo.contentEncryptionAlgorithm.getName();

		// A false result yields null, which deSecure turns into FailedOperationException.
		if (!content.decrypt(certificate,privateKey))
		{
			return null;
		}

		return getData(content);
	}

	public byte[] getDesecuredMessage()
	{
		return desecuredMessage;
	}

	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public byte []getSignedData()
			throws 
			CodingException,
			IOException
 	{
		if (content == null)
	        throw new CodingException("No content to verify signature for.");
		
		if (!content.isSignedData())
	        throw new CodingException("content is not a SignedData.");

		// The inner ContentInfo of the signed data is passed to getData, so signed data with no
		// embedded content returns signedPart.
		SignedData sd = new SignedData(content.getContentBER());
		ContentInfo ci = sd.getContentInfo();

		return getData(ci);
	}

	/**
	 * Returns whether the current content is of type data
	 */
	public boolean isData()
	{
		return content.isData();
	}
	
	public boolean isEncrypted()
	{
		return encrypted;
	}
	
	public boolean isSignValid()
	{
		return validSign;
	}

	public boolean isSigned()
	{
		return signed;
	}
	
	/**
	 * set the Certificate object
	 * @param cert certificate to set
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
	 * set the debug flag on or off
	 * @param flag on/off
	 */
	public void setDebug(boolean flag)
	{
		this.debug = flag;
	}

	/**
	 * set the PrivateKey 
	 * @param pKey PrivateKey to set
	 */
	public void setPrivateKey(PrivateKeyInfo pKey)
	{
		privateKey = pKey;
	}

	public boolean verify(Certificate searchCert)
			throws 
			CodingException,
			IOException,
			KeyException,
			NoSuchAlgorithmException,
			SignatureException
	{
		if (content == null)
	        throw new CodingException("No content to verify signature for.");
		
		if (!content.isSignedData())
	        throw new CodingException("content is not a SignedData.");

		SignedData sd = new SignedData(content.getContentBER());

		if (debug)
			sd.setDebug(debug);
			
		// A certificate that matches no signer gives false without changing validSign.
		int idx = sd.locateSigner(searchCert);
		
		if (idx < 0)
			return false;
		
        // Overwrites validSign with this single signer's result.
        validSign = sd.verify(searchCert, signedPart);

        return validSign;
    }
    
	public boolean verifyAll()
			throws 
			CodingException,
			IOException,
			KeyException,
			NoSuchAlgorithmException,
			SignatureException
	{
		if (content == null)
	        throw new CodingException("No content to verify signature for.");
		
		if (!content.isSignedData())
	        throw new CodingException("content is not a SignedData.");

		SignedData sd = new SignedData(content.getContentBER());
		
		if (debug)
			sd.setDebug(debug);
			
		//get all signer infos
		Vector signrInfs = sd.getSignerInfos();
		
		// With zero SignerInfos the loop does not run and the method returns true.
		int numInfos = signrInfs.size();
		
		if (debug)
			System.out.println("Number of SignerInfos being verified : "+numInfos);
			
		//verify each signerinfo
		for (int i = 0; i < numInfos; i++ )
		{
			SignerInfo si = (SignerInfo) signrInfs.elementAt(i);
			
			// The index points into the list from getCertificates, which is used below to pick the
			// signer's certificate; a negative index stops verification with false.
			int idx = sd.locateCert(si.issuerAndSerialNumber);
			
			if (idx < 0)
			{
				if (debug)
					System.out.println("Cannot locate signer's certificate");

				return false;
			}

			Vector certs = sd.getCertificates();

			//Dump the found certificates to files
			if (debug)
			{
				// In debug mode every embedded certificate is written to signerN.cer in the
				// working directory, and this is redone for each signer; write errors are ignored.
				for (int j=0; j<certs.size(); j++)
				{
                    try {
    					FileOutputStream fos = new FileOutputStream("signer"+j+".cer");		
	    				
		    			fos.write(((Certificate) certs.elementAt(j)).getEncoded());
			    		fos.close();
                    }
                    catch(IOException e){}
				}
			}

			//found the signer certificate, create other params and verify it
			Certificate signCert = (Certificate) certs.elementAt(idx);

        	// Each signer is checked with its own certificate and signedPart, and the first
        	// failure ends the loop with false.
        	boolean rv = sd.verify(signCert, signedPart);
        
        	if (!rv)
        	{
				if (debug)
					System.out.println("Verification failed with: "+signCert);
							
        		return false;
        	}
	
			if (debug)
				System.out.println("Signature verified. Signer: "+ signCert.getSubjectName().toString());	
		}

        return true;
    }
}
