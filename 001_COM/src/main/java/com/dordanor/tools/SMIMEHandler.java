/*
 * Command-line front end and static helpers for PKCS #7 messages: it seals (encrypts and signs) or
 * unseals files, builds and self-signs PKCS #10 certification requests, verifies such requests,
 * and writes generated key pairs. main picks a mode from args[0]. The sealing, unsealing and
 * request modes first read a directive file through parseDirective, whose Hashtable supplies the
 * file paths, algorithm names and distinguished names. The encrypt, seal, sign and unseal helpers
 * each wrap one ContentInfo operation, return null on failure, and print rather than rethrow any
 * exception. parseDate converts directive dates using the shared Month2Digit table.
 */
package com.dordanor.tools;

import com.dordanor.asn.BER;
import com.dordanor.asn.BERInputStream;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.util.Base64;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;
import com.dordanor.x509.Signed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SMIMEHandler {
	private static final String cp = "JKIX, copyright, 1998, Examplesoft";

	/**
	 * Prefixes recognised at the start of a directive line; the text after the prefix, trimmed,
	 * becomes the value. Matching is case-sensitive and the prefix must begin in the first column.
	 */
	static String serialNumberTag = "serial.number=";
	static String signatureAlgorithmTag = "signature.algorithm=";
	static String contentEncryptionAlgorithmTag = "contentEncryption.algorithm=";
	static String contentEncryptionStrengthTag = "contentEncryption.strength=";
	static String startDateTag = "start.date=";
	static String endDateTag = "end.date=";
	static String issuerNameTag = "issuer.name=";	
	static String issuerRealNameTag = "issuer.real.name=";
	static String issuerOrgUnitTag = "issuer.org.unit=";
	static String issuerOrgTag = "issuer.org=";
	static String issuerCountryTag = "issuer.country=";
	static String subjectNameTag = "subject.name=";
	static String subjectRealNameTag = "subject.real.name=";
	static String subjectEmailAddressTag = "subject.emailAddress=";
	static String subjectOrgUnitTag = "subject.org.unit=";
	static String subjectOrgTag = "subject.org=";
	static String subjectCountryTag = "subject.country=";
	
	/**
	 * Values for the two PKCS #9 attributes that requestCertificate adds to a certification
	 * request.
	 */
	static String challengePasswordTag = "attributes.challengePassword=";
	static String unstructuredNameTag = "attributes.unstructuredName=";

	/**
	 * Paths of certificate and key files that main opens for the -s, -u and -r modes.
	 */
	static String recipientCertificateTag = "recipientCertificate=";
	static String recipientPrivateKeyTag = "recipientPrivateKey="; 
	static String recipientPublicKeyTag = "recipientPublicKey="; 
	static String signerCertificateTag = "signerCertificate="; 
	static String signerPrivateKeyTag = "signerPrivateKey=";
	static String signerPublicKeyTag = "signerPublicKey=";
	
	/**
	 * Maps three-letter English month abbreviations to two-digit numbers for parseDate; Hashtable
	 * lookups are case-sensitive, so "jun" finds no entry.
	 */
	static Hashtable Month2Digit = initMonthtable();

	/**
	 * Wraps data as PKCS #7 data content and encrypts it for receiver with algorithm eca at
	 * strength ecs, returning the BER encoding. Returns null for null or empty data, when
	 * ContentInfo.encrypt reports false, or when anything is thrown, after printing the stack
	 * trace.
	 */
	public static byte[] encrypt(byte[] data,String eca, int ecs,Certificate receiver) {
		try {
			if (data == null || data.length == 0)
				return null;
			// 1.2.840.113549.1.7.1 for PKCS7
			ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",data);
			if (ci.encrypt(eca,ecs,receiver) == false)
				return null;
			return ci.encode().toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} /* try */
		
	} /* encrypt */

	static Hashtable  initMonthtable()
	{
		Hashtable 	mt=null;
		
		mt= new Hashtable();
		
		mt.put("Jan","01");
		mt.put("Feb","02");
		mt.put("Mar","03");
		mt.put("Apr","04");
		mt.put("May","05");
		mt.put("Jun","06");
		mt.put("Jul","07");
		mt.put("Aug","08");
		mt.put("Sep","09");
		mt.put("Oct","10");
		mt.put("Nov","11");
		mt.put("Dec","12");
		
		return mt;
	
	}


	/**
	 * At most one branch matches args[0]. Any exception, including one caused by a directive entry
	 * that is absent and so leaves a file path or number null, is caught at the end and only
	 * printed.
	 */
	public static void main(String[] args) {
		try {

			if (args.length == 0 || args[0].equals("-help")) {
				System.out.println("JKIX copyright 1998, Examplesoft, Inc.");
				System.out.println("USAGE:");
				System.out.println("  SMIMEHandler -s directiveFile inputFile outputFile");				
				System.out.println("  SMIMEHandler -u directiveFile inputFile outputFile");				
				System.out.println("  SMIMEHandler -r certificationRequestDirectiveFile  certRequestFile");
				System.out.println("  SMIMEHandler -vr certificationRequestFile");    
				System.out.println("  SMIMEHandler -g algName keyLength publicKeyFile privateKeyFile");

				System.exit(1);
			}

			// Seal mode needs recipientCertificate, signerCertificate, signerPrivateKey,
			// contentEncryptionAlgorithm, contentEncryptionStrength and signatureAlgorithm in the
			// directive; the raw BER from seal is written without going through pack.
			if (args[0].equals("-s")) {
				FileInputStream fdfis  = new FileInputStream(args[1]);
				Hashtable 		props  = parseDirective(fdfis);
				fdfis.close();
				FileInputStream rfis = new FileInputStream((String)props.get("recipientCertificate"));
				Certificate rc = new Certificate(rfis);
				rfis.close();
				FileInputStream sfis = new FileInputStream((String)props.get("signerCertificate"));
				Certificate sc = new Certificate(sfis);
				sfis.close();
				FileInputStream pfis = new FileInputStream((String)props.get("signerPrivateKey"));
				PrivateKeyInfo pvkInfo = new PrivateKeyInfo(pfis);
				pfis.close();

				FileInputStream ifis = new FileInputStream(args[2]);
				// The buffer is sized from available() and filled with a single read call.
				byte[] buffer = new byte[ifis.available()];
				ifis.read(buffer,0,buffer.length);
				ifis.close();

				// A null result from seal makes fos.write throw after the output file has been
				// created, and the outer catch prints the exception.
				byte[] data =seal(buffer,(String)props.get("contentEncryptionAlgorithm"),Integer.parseInt((String)props.get("contentEncryptionStrength")),rc,sc,pvkInfo,(String)props.get("signatureAlgorithm"));
				FileOutputStream fos = new FileOutputStream(args[3]);
				fos.write(data);
				fos.close();
				
				return ;
				
			}
			// Unseal mode decrypts with the recipient's certificate and private key, passes
			// signerCertificate to unseal, and writes the recovered content bytes to args[3].
			if (args[0].equals("-u")) {
				FileInputStream fdfis  = new FileInputStream(args[1]);
				Hashtable 		props  = parseDirective(fdfis);
				fdfis.close();
			
				FileInputStream rfis = new FileInputStream((String)props.get("recipientCertificate"));
				Certificate rc = new Certificate(rfis);
				rfis.close();
				FileInputStream rpfis = new FileInputStream((String)props.get("recipientPrivateKey"));
				PrivateKeyInfo rpvkInfo = new PrivateKeyInfo(rpfis);
				rpfis.close();
			
				FileInputStream sfis = new FileInputStream((String)props.get("signerCertificate"));
				Certificate sc = new Certificate(sfis);
				sfis.close();
				
				FileInputStream ifis = new FileInputStream(args[2]);
				byte[] buffer = new byte[ifis.available()];
				ifis.read(buffer,0,buffer.length);
				ifis.close();

				byte[] data =unseal(buffer,rc,rpvkInfo,sc);
				FileOutputStream fos = new FileOutputStream(args[3]);
				fos.write(data);
				fos.close();
				
				return ;
				
			}
			
			// Request mode reads the raw public and private key bytes named by signerPublicKey and
			// signerPrivateKey, builds and signs a request from the directive's subject and
			// attributes, and writes its BER encoding to args[2].
			if (args[0].equals("-r")) {
				FileInputStream fdfis  = new FileInputStream(args[1]);
				Hashtable 		props  = parseDirective(fdfis);
				fdfis.close();
				
            	FileInputStream pufis = new FileInputStream((String)props.get("signerPublicKey"));
				byte[] buffer = new byte[pufis.available()];
				pufis.read(buffer,0,buffer.length);
				pufis.close();
				byte[] publicKey = buffer;

				pufis = new FileInputStream((String)props.get("signerPrivateKey"));
				buffer = new byte[pufis.available()];
				pufis.read(buffer,0,buffer.length);
				pufis.close();
				byte[] privateKey = buffer;

				Signed crs =requestCertificate(props,publicKey, privateKey);
				FileOutputStream fos = new FileOutputStream(args[2]);
				fos.write(crs.encode().toByteArray());
				fos.close();
			}
			// Verifies the request's signature, printing the outcome instead of exiting with a
			// status.
			if (args[0].equals("-vr")) {
				FileInputStream fis = new FileInputStream(args[1]);
				CertificationRequest cr = new CertificationRequest(fis);
				fis.close();
				if (cr.verify())
					System.out.println("Self-signed signature verified!");
				else
					System.out.println("Self-signed signature can't be verified!");
			}
			
			
			// Generates a key pair of algorithm args[1] and size args[2]; keys[0] goes to the
			// public key file args[3] and keys[1] to the private key file args[4].
			if (args[0].equals("-g")) {
				byte[][] keys = Crypto.generateKeyPair(args[1], Integer.parseInt(args[2]));
				FileOutputStream fos1 = new FileOutputStream(args[3]);
				fos1.write(keys[0]);
				fos1.close();
				FileOutputStream fos = new FileOutputStream(args[4]);
				fos.write(keys[1]);
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	} /* main */
	
	/**
	 * Prefixes ber with a Content-type and Content-Length header block ended by an empty line.
	 * Content-Length counts the body bytes after optional Base64 encoding, so 100 bytes packed
	 * with useBase64 false give Content-Length: 100.
	 */
	public static byte[] pack(byte[] ber, boolean useBase64) {
		StringBuffer sb = new StringBuffer(1024);
		
		sb.append("Content-type: application/pkcs7-mime\r\n");

		byte[] data;
		if (useBase64) {
			data = Base64.encode(ber);
		} else {
			data = ber;
		}

		sb.append("Content-Length: " + data.length + "\r\n");
		sb.append("\r\n");

		// The header text is converted with the platform default charset, and the body bytes are
		// appended unchanged after it.
		byte[] tmp = sb.toString().getBytes();
		byte[] content  = new byte[tmp.length + data.length];
		System.arraycopy(tmp,0,content,0,tmp.length);
		System.arraycopy(data,0,content,tmp.length,data.length);

		return content;
	} /* pack */
	
	// Turns a date given as "day month year" (e.g. "4 Jun 1998")
	// into the form yyMMdd0000Z.
	static String parseDate(String arg)
	{
		StringTokenizer st=null;
		String month;
		String year;
		String day;
		String mdigit;
		
		// Tokens are split on spaces; fewer than three tokens make nextToken throw
		// NoSuchElementException.
		st= new StringTokenizer(arg," ");
		day= st.nextToken();
		month= st.nextToken();
		year= st.nextToken();
		
		// A four-digit year keeps its last two digits, so 1998 becomes 98; any length other than 2
		// or 4 is rejected.
		if(year.length() == 4)
			year= year.substring(2);
		else if(year.length() != 2)
			throw new IllegalArgumentException("wrong start date format");

        mdigit= (String)Month2Digit.get(month);
        if(mdigit == null)
            throw new IllegalArgumentException("wrong date format");
        
  		// A one-digit day is padded, so 4 becomes 04; a day longer than two characters is
  		// rejected, while the characters themselves are not checked.
  		if(day.length() < 2)
  			day="0" + day;
  		else if(day.length() != 2)
  			throw new IllegalArgumentException("wrong end date format");

		return year + mdigit + day + "0000Z";	
	}
	
	/**
	 * Reads directive lines into local variables, then stores the non-null ones in the table and
	 * composes subject and issuer distinguished names. Blank lines and lines starting with # are
	 * skipped, lines matching no tag are ignored, and a repeated tag keeps its last value.
	 */
	static Hashtable parseDirective(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		Hashtable directive = null;

		// Values read from the directive file
		String recipientCertificate = null;
		String recipientPrivateKey = null;
		String recipientPublicKey = null;
		String signerCertificate = null;
		String signerPrivateKey = null;
		String signerPublicKey = null;		
		String unstructuredName = null;
		String challengePassword = null;
		String serialNumber=null;
		String signatureAlgorithm=null;
		String contentEncryptionAlgorithm=null;
		String contentEncryptionStrength=null;
		String issuerName=null;
		String issuerRealName=null;
		String issuerOrgUnit=null;
		String issuerOrg=null;
		String issuerCountry=null;		
		String startDate=null;
		String endDate=null;
		String subjectName=null;
		String subjectRealName=null;
		String subjectEmailAddress=null;
		String subjectOrgUnit=null;
		String subjectOrg=null;
		String subjectCountry=null;

		// Process records in directive file
		while ((line = reader.readLine()) != null) {
			if (line.length() == 0 || line.startsWith("#"))
				continue;

			// The table is created at the first line that is neither blank nor a comment.
			if (directive == null)
				directive = new Hashtable();

			// In this else-if chain each matched tag ends with continue, so a line sets at most
			// one value.
			if (line.startsWith(recipientCertificateTag)) {
				recipientCertificate = line.substring(recipientCertificateTag.length()).trim();
				continue;
			} else if (line.startsWith(signerCertificateTag)) {
				signerCertificate = line.substring(signerCertificateTag.length()).trim();
				continue;
			} else if (line.startsWith(recipientPublicKeyTag)) {
				recipientPublicKey = line.substring(recipientPublicKeyTag.length()).trim();
				continue;
			} else if (line.startsWith(signerPublicKeyTag)) {
				signerPublicKey = line.substring(signerPublicKeyTag.length()).trim();
				continue;
			} else if (line.startsWith(recipientPrivateKeyTag)) {
				recipientPrivateKey = line.substring(recipientPrivateKeyTag.length()).trim();
				continue;
			} else if (line.startsWith(signerPrivateKeyTag)) {
				signerPrivateKey = line.substring(signerPrivateKeyTag.length()).trim();
				continue;
			} else if (line.startsWith(unstructuredNameTag)) {
				unstructuredName = line.substring(unstructuredNameTag.length()).trim();
				continue;
			} else if (line.startsWith(challengePasswordTag)) {
				challengePassword = line.substring(challengePasswordTag.length()).trim();
				continue;
			} else if (line.startsWith(serialNumberTag)) {
				serialNumber= line.substring(serialNumberTag.length()).trim();
				continue;
			}
			
			else if (line.startsWith(signatureAlgorithmTag)) {
				signatureAlgorithm= line.substring(signatureAlgorithmTag.length()).trim();
				continue;
			}

			else if (line.startsWith(contentEncryptionAlgorithmTag)) {
				contentEncryptionAlgorithm=line.substring(contentEncryptionAlgorithmTag.length()).trim();
				continue;
			}

			else if (line.startsWith(contentEncryptionStrengthTag)) {
				contentEncryptionStrength=line.substring(contentEncryptionStrengthTag.length()).trim();
				continue;
			}

 
			else if (line.startsWith(issuerNameTag)) {
				issuerName= line.substring(issuerNameTag.length()).trim();
				continue;
			}
			else if(line.startsWith(issuerRealNameTag)) {
				issuerRealName= line.substring(issuerRealNameTag.length()).trim();
				continue;
			}
			else if(line.startsWith(issuerOrgUnitTag)) {
			    issuerOrgUnit= line.substring(issuerOrgUnitTag.length()).trim();
			}
			// From here the tests are separate ifs, but no two remaining tags can prefix the same
			// line (subject.org.unit= does not start with subject.org=, for example), so each line
			// still sets at most one value.
			if(line.startsWith(issuerOrgTag)) {
			    issuerOrg= line.substring(issuerOrgTag.length()).trim();
			}
			if(line.startsWith(issuerCountryTag)) {
			    issuerCountry= line.substring(issuerCountryTag.length()).trim();
			}
			
			if(line.startsWith(startDateTag)) {
			    startDate= line.substring(startDateTag.length()).trim();
			}
            if(line.startsWith(endDateTag)) {
			    endDate= line.substring(endDateTag.length()).trim();
			}  
						
            if(line.startsWith(subjectNameTag)) {
                subjectName= line.substring(subjectNameTag.length()).trim();
            }
            if(line.startsWith(subjectRealNameTag)) {
                subjectRealName= line.substring(subjectRealNameTag.length()).trim();
            }
            if(line.startsWith(subjectEmailAddressTag)) {
                subjectEmailAddress= line.substring(subjectEmailAddressTag.length()).trim();
            }
            if(line.startsWith(subjectEmailAddressTag)) {
                subjectEmailAddress= line.substring(subjectEmailAddressTag.length()).trim();
            }                                            
            if(line.startsWith(subjectOrgUnitTag)) {
                subjectOrgUnit= line.substring(subjectOrgUnitTag.length()).trim();
            }                                            
            if(line.startsWith(subjectOrgTag)) {
                subjectOrg= line.substring(subjectOrgTag.length()).trim();
            }                                            
            if(line.startsWith(subjectCountryTag)) {
                subjectCountry= line.substring(subjectCountryTag.length()).trim();
            }                                            

		} // End of directive processing
		
		// Keys are the tag names without the trailing = and, for attributes, without the
		// attributes. prefix; main and requestCertificate look values up by these keys.
		if(recipientCertificate != null)
			directive.put("recipientCertificate",recipientCertificate);
		if(recipientPrivateKey != null)
			directive.put("recipientPrivateKey",recipientPrivateKey);
		if(recipientPublicKey != null)
			directive.put("recipientPublicKey",recipientPublicKey);
		if(signerCertificate != null)
			directive.put("signerCertificate",signerCertificate);
		if(signerPrivateKey != null)
			directive.put("signerPrivateKey",signerPrivateKey);
		if(signerPublicKey != null)
			directive.put("signerPublicKey",signerPublicKey);
		if(challengePassword != null)
			directive.put("challengePassword",challengePassword);
		if(unstructuredName != null)
			directive.put("unstructuredName",unstructuredName);
		
		if(serialNumber != null)		
			directive.put("serialNumber",serialNumber);
		if(signatureAlgorithm != null)
			directive.put("signatureAlgorithm",signatureAlgorithm);
		
		if(contentEncryptionAlgorithm != null)	
			directive.put("contentEncryptionAlgorithm",contentEncryptionAlgorithm);	
		if(contentEncryptionStrength != null)
			directive.put("contentEncryptionStrength",contentEncryptionStrength);
	    
	    // Parts are joined in CN, OU, O, C order whatever the order of the directive lines. For
	    // issuer.org=Acme and issuer.country=US the string starts as ,O=Acme,C=US and ends as
	    // O=Acme,C=US.
	    String issuer= "";
	    
	    if(issuerRealName != null)
	        issuer += "CN=" + issuerRealName;
	    if(issuerOrgUnit != null) 
	        issuer += ",OU=" + issuerOrgUnit;
	    if(issuerOrg != null)     
	        issuer += ",O=" + issuerOrg;
	    if(issuerCountry != null)
	        issuer += ",C=" + issuerCountry;
	    if(issuer.startsWith(",")) issuer = issuer.substring(1); // no CN: drop the separator before the first part
	    
	    // A composed DN takes precedence over issuer.name, and with neither present an empty
	    // string is stored. issuer.name is used only when no component tag was given, and an empty
	    // issuer.name throws.
	    if(issuer.length() > 0 || issuerName == null)    
    	    directive.put("issuer", issuer);
        else
        {
	        if(issuerName.length() <= 0)
    	        throw new  IllegalArgumentException("No issuer name");
    	    directive.put("issuer",issuerName);    
    	}

	    // Dates are stored already converted, so start.date=4 Jun 1998 is stored as notBefore
	    // 9806040000Z; a malformed date makes parseDirective throw.
	    if(startDate != null)
	        directive.put("notBefore", parseDate(startDate));
        if(endDate != null)
	        directive.put("notAfter", parseDate(endDate));
	
		// The subject follows the same rules as the issuer, with EMAIL placed between CN and OU
		// and subject.name as the fallback.
		String subject= "";
		    
		if(subjectRealName != null)
		    subject += "CN=" + subjectRealName;
		if(subjectEmailAddress!= null) 
		    subject += ",EMAIL=" + subjectEmailAddress;
		if(subjectOrgUnit != null) 
		    subject += ",OU=" + subjectOrgUnit;
		if(subjectOrg != null)     
		    subject += ",O=" + subjectOrg;
		if(subjectCountry != null)
		    subject += ",C=" + subjectCountry;
	    if(subject.startsWith(",")) subject = subject.substring(1); // no CN: drop the separator before the first part
		    
	    if(subject.length() > 0 || subjectName == null)    
    	    directive.put("subject", subject);
        else
        {
	        if(subjectName.length() <= 0)
    	        throw new  IllegalArgumentException("No subject name");
    	    directive.put("subject",subjectName);    
    	}
	    	
		return directive;

}


	/**
	 * Builds a PKCS #10 request: the subject comes from the composed subject DN, the public key
	 * from raw encoded bytes, and optional PKCS #9 attributes from the table. Signing comes last,
	 * once subject, key and attributes are all set, using signatureAlgorithm and the private key
	 * bytes.
	 */
	public static CertificationRequest requestCertificate(Hashtable props, byte[] public_key, byte[] private_key) throws CodingException, SignatureException, KeyException, NoSuchAlgorithmException{
		CertificationRequest cr = new CertificationRequest();
		cr.setSubjectName((String)props.get("subject"));
		cr.setPublicKey(new PublicKeyInfo(public_key));
		
		String un = (String)props.get("unstructuredName");
		if (un != null) {
			// PKCS #9 unstructuredName, with its value encoded as an IA5String.
			Attribute an = new Attribute("1.2.840.113549.1.9.2");
			BER value = BER.newIA5String(un);
			an.addValue(value);
			cr.addAttribute(an);
		}

		String cp = (String)props.get("challengePassword");
		if (cp != null) {
			// PKCS #9 challengePassword, encoded as a PrintableString; this local cp shadows the
			// class constant of the same name.
			Attribute ap = new Attribute("1.2.840.113549.1.9.7");
			BER value = BER.newPrintableString(cp);
			ap.addValue(value);
			cr.addAttribute(ap);
		}
		cr.sign((String)props.get("signatureAlgorithm"),
				new PrivateKeyInfo(private_key));
		return cr;
	} /* requestCertificate */

	/**
	 * Wraps data as PKCS #7 data and has ContentInfo seal it for receiver, using eca and ecs for
	 * the content and sender, senderk and sa for the signature; the result is the BER encoding.
	 * Null or empty data, a false return or any exception gives null, the last after printing the
	 * stack trace.
	 */
	public static byte[] seal(byte[] data,String eca,int ecs,Certificate receiver,Certificate sender,PrivateKeyInfo senderk,String sa){
		try {
			if (data == null || data.length == 0)
				return null;
			// 1.2.840.113549.1.7.1 for PKCS7
			ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",data);
			if (ci.seal(eca,ecs,receiver, sender, senderk,sa) == false)
				return null;
			return ci.encode().toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} /* try */
	} /* seal */
	
	/**
	 * Same flow as seal with ContentInfo.sign in its place, taking only the signer's certificate,
	 * key and algorithm; returns null in the same cases.
	 */
	public static byte[] sign(byte[] data,String sa,Certificate sender,PrivateKeyInfo senderk) {
		try {
			if (data == null || data.length == 0)
				return null;
			ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",data);
			if (ci.sign(sender,senderk,sa) == false)
				return null;
			return ci.encode().toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} /* try */
		
	}
	/**
	 * Parses data as a single BER element into a ContentInfo, unseals it with the recipient's
	 * certificate and key and the sender's certificate, and returns the raw bytes of the resulting
	 * content. A false result from unseal or any exception, including input that will not parse,
	 * gives null.
	 */
	public static byte[] unseal(byte[] data, Certificate cert, PrivateKeyInfo key, Certificate sender) {
		try {
			ContentInfo ci = new ContentInfo(new BERInputStream(new ByteArrayInputStream(data)).readBER());
			if (ci.unseal(cert, key, sender) == false)
				return null;
			return ci.getContentBER().data;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} /* try */
		
	}

} /* SMIMEHandler */
