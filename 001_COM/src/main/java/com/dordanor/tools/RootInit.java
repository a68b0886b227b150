/*
 * Builds a self-signed root certificate from a text directive file. parseDirective turns tag=value
 * lines into a table holding the serial number, algorithm, issuer and subject names and
 * YYMMDDhhmmZ validity times, and generateCertificate copies that table into a Certificate signed
 * with the given private key. The constructor, run from main, adds a freshly generated DSA key
 * pair and writes the encoded certificate and the private key bytes to two files. getCert offers
 * the same parse-and-sign path for keys the caller already holds, writing nothing. The table keys
 * that parseDirective writes are exactly the ones generateCertificate reads, so the two must
 * change together.
 */
package com.dordanor.tools;

import com.dordanor.asn.CodingException;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.Signed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RootInit {
    private final static String cp = "JKIX, copyright, 1998, ACME";  
    /**
     * Key size in bits passed to the DSA generator in generateKeyPair; nothing in this class
     * changes it from 1024.
     */
    private int strength = 1024;

  // key words in the directive file
    static String serialNumberTag       = "serial.number=";
    /**
     * Tags match only at the very start of a line, so a directive line must have no leading
     * spaces. The trailing '=' keeps issuer.org= from matching an issuer.org.unit= line.
     */
    static String signatureAlgorithmTag = "signature.algorithm=";
    static String startDateTag          = "start.date=";
    static String endDateTag            = "end.date=";
    static String issuerNameTag         = "issuer.name=";
    static String issuerRealNameTag     = "issuer.real.name=";
    static String issuerOrgUnitTag      = "issuer.org.unit=";
    static String issuerOrgTag          = "issuer.org=";
    static String issuerCountryTag      = "issuer.country=";
    static String subjectNameTag        = "subject.name=";
    static String subjectRealNameTag    = "subject.real.name=";
    static String subjectOrgUnitTag     = "subject.org.unit=";
    static String subjectOrgTag         = "subject.org=";
    static String subjectCountryTag     = "subject.country=";

  
  // Month conversion table
  static Hashtable Month2Digit = initMonthtable();
  
  

  /**
   * Runs the whole setup in order: parse, generate keys, sign, then write. The certificate file is
   * written before the key file, so an exception while writing the key leaves only the certificate
   * on disk.
   */
  public RootInit(String  certDirectiveFile, 
		  String privateKeyFile,
		  String CertificateFile)
    throws CodingException, IOException, SignatureException, KeyException, 
    NoSuchAlgorithmException {
	
    FileInputStream is=new FileInputStream(certDirectiveFile);
    Hashtable   buffer=parseDirective(is);
    is.close();

    KeyPair keypair = generateKeyPair((String)buffer.get("signatureAlgorithm"));
    PublicKey	publicKey = keypair.getPublic();
    PrivateKey	privateKey = keypair.getPrivate();

    // The subject public key and the signing key come from one pair, which makes the certificate
    // self-signed; issuer and subject names still come separately from the directive.
    Signed newCert = generateCertificate(buffer, publicKey, privateKey);

    // create the cert file and PrivateKeyFiles
    FileOutputStream fos = new FileOutputStream(CertificateFile);
    newCert.encode(fos);
    fos.close();
    
    fos = new FileOutputStream(privateKeyFile);
    // Only the raw getEncoded bytes are written, with no header, so a reader must already know the
    // key is DSA to rebuild it.
    fos.write(privateKey.getEncoded());
    fos.close();
  }
  


  /**
   * Sets each field from the table and signs last, so the signature covers every field set before
   * it. A missing serial number makes Long.valueOf throw NumberFormatException.
   */
  public static Certificate generateCertificate(Hashtable buffer,
		PublicKey publicKey, 
		PrivateKey privateKey)
        throws CodingException, SignatureException,
        KeyException, NoSuchAlgorithmException {
        
    Certificate certificate = new Certificate();
    certificate.setVersion(0);
    certificate.setSerialNumber(Long.valueOf((String)buffer.get("serialNumber")));
    certificate.setSignatureAlgorithm((String)buffer.get("signatureAlgorithm"));
    certificate.setIssuer((String)buffer.get("issuer"));
    
    // Both times arrive already formatted by parseDirective, for example 9903050000Z.
    certificate.setValidity(true, 
		    (String)buffer.get("notBefore"), 
		    (String)buffer.get("notAfter"));
    certificate.setSubject((String)buffer.get("subject"));
    certificate.setSubjectPublicKey(publicKey);
    
    
    // Signs with the same algorithm string that was recorded in the certificate on the
    // setSignatureAlgorithm line.
    certificate.sign((String)buffer.get("signatureAlgorithm"), privateKey);
    return certificate; 
    
  }
  
  public KeyPair generateKeyPair(String signatureAlgorithm) {
      // key pair generation; always DSA regardless of the requested algorithm
      KeyPairGenerator kpg = null;
      try {
	   // A missing DSA provider ends the JVM with status 1 instead of reaching the caller, which
	   // is why this method declares no checked exception.
	   kpg = KeyPairGenerator.getInstance("DSA");
      } catch (NoSuchAlgorithmException e) {
           System.err.println("No DSA Algorithm!");
           System.exit(1);
      }
      kpg.initialize(strength);
      return kpg.generateKeyPair();
  }

  /**
   * Same parse-and-sign path as the constructor, but with caller-supplied keys and no files
   * written.
   */
  public static Certificate getCert(PublicKey publicKey, PrivateKey privateKey,
		  String dirFile) throws CodingException, IOException, 
		  				 SignatureException, KeyException, 
		  				 NoSuchAlgorithmException {
	  				 
     FileInputStream is=new FileInputStream(dirFile);
     Hashtable   buffer=parseDirective(is);
     is.close();
     
     return generateCertificate(buffer, publicKey, privateKey);

  }
  
  /**
   * Lookups are exact and case-sensitive, so only Jan through Dec in this spelling give a
   * two-digit month.
   */
  static Hashtable initMonthtable()
  {
  	Hashtable M2d = new Hashtable();
  	M2d.put("Jan","01");M2d.put("Feb","02");M2d.put("Mar","03");
  	M2d.put("Apr","04");M2d.put("May","05");M2d.put("Jun","06");
  	M2d.put("Jul","07");M2d.put("Aug","08");M2d.put("Sep","09");
  	M2d.put("Oct","10");M2d.put("Nov","11");M2d.put("Dec","12");
  	return M2d;
  }
  public static void main(String args[]) throws Exception, CodingException {
   
    // Fewer than three arguments prints usage and exits with status 0 before any keys are
    // generated.
    if (args.length <= 2) {
	 System.out.println("USAGE:");
	 System.out.println("\t java RootInit certDirectiveFile privateKeyFile CertificateFile");
	 System.exit(0);
    }

    System.out.println("This may take a few minutes ...");
    // args[0] must be path and filename of certificate parameter file
    // args[1] must be file in which to write private key
    // args[2] must be file in which to write certificate
    String certDirectiveFile = args[0];
    String privateKeyFile  = args[1];
    String CertificateFile = args[2];

    new RootInit(certDirectiveFile, privateKeyFile, CertificateFile);  
  } 

  /**
   * Blank lines and lines starting with # are skipped. Every other line is tested against each
   * tag, so a repeated tag keeps its last value and an unrecognised line is ignored.
   */
  public static Hashtable parseDirective(InputStream certDirectiveStream) throws IOException {
  
     BufferedReader inr = new BufferedReader(new InputStreamReader(certDirectiveStream));
     String line;
     Hashtable retTable = null;  // created on the first non-comment line
     // The parameters we want are . . .
     String serialNumber=null;
     String signatureAlgorithm=null;
     String issuerName=null;
     String issuerRealName=null;
     String issuerOrgUnit=null;
     String issuerOrg=null;
     String issuerCountry=null;
     String startDate=null;
     String endDate=null;
     String subjectName=null;
     String subjectRealName=null;
     String subjectOrgUnit=null;
     String subjectOrg=null;
     String subjectCountry=null;

     while ((line = inr.readLine()) != null) {
       if (line.length() == 0 || line.startsWith("#")) continue;
        // if we haven't created our retTable, do so 
       if (retTable == null) retTable = new Hashtable(); 
     
        // here is where you look for each tag and do appropriate parse
       // Look for the serial number
       if (line.startsWith(serialNumberTag)) {
       	 serialNumber = line.substring(serialNumberTag.length()).trim();
       }
       if (line.startsWith(signatureAlgorithmTag)) {
       	 signatureAlgorithm = line.substring(signatureAlgorithmTag.length()).trim();
       }
       if (line.startsWith(issuerNameTag)) {
       	 issuerName = line.substring(issuerNameTag.length()).trim();
       }
       if (line.startsWith(issuerRealNameTag)) {
       	 issuerRealName = line.substring(issuerRealNameTag.length()).trim();
       }
       if (line.startsWith(issuerOrgUnitTag)) {
       	 issuerOrgUnit = line.substring(issuerOrgUnitTag.length()).trim();
       }
       if (line.startsWith(issuerOrgTag)) {
       	 issuerOrg = line.substring(issuerOrgTag.length()).trim();
       }
       if (line.startsWith(issuerCountryTag)) {
       	 issuerCountry = line.substring(issuerCountryTag.length()).trim();
       }
       if (line.startsWith(startDateTag)) {
       	 startDate = line.substring(startDateTag.length()).trim();
       }
       if (line.startsWith(endDateTag)) {
       	 endDate = line.substring(endDateTag.length()).trim();
       }
       if (line.startsWith(subjectNameTag)) {
       	 subjectName = line.substring(subjectNameTag.length()).trim();
       }
       if (line.startsWith(subjectRealNameTag)) {
       	 subjectRealName = line.substring(subjectRealNameTag.length()).trim();
       }
       if (line.startsWith(subjectOrgUnitTag)) {
       	 subjectOrgUnit = line.substring(subjectOrgUnitTag.length()).trim();
       }
       if (line.startsWith(subjectOrgTag)) {
       	 subjectOrg = line.substring(subjectOrgTag.length()).trim();
       }
       if (line.startsWith(subjectCountryTag)) {
       	 subjectCountry = line.substring(subjectCountryTag.length()).trim();
       }
       
     }
     // These two values go in as read. Hashtable.put throws NullPointerException if either tag
     // never appeared.
     retTable.put("serialNumber",serialNumber);
     retTable.put("signatureAlgorithm",signatureAlgorithm);

    // parsing out issuer
    String issuer = "";
    // Builds a comma-separated name in CN, OU, O, C order from whichever parts were given; real
    // name Root, org Lab and country US give CN=Root,O=Lab,C=US.
    if(issuerRealName != null) {
	issuer += "CN="+issuerRealName;
    }

    if(issuerOrgUnit != null) {
	issuer += ","+"OU="+issuerOrgUnit;
    }
    
    if(issuerOrg != null) {
	issuer += ","+"O="+issuerOrg;
    }
    
    if(issuerCountry != null) {
	issuer += ","+"C="+issuerCountry;
    }
    if(issuer.startsWith(",")) issuer = issuer.substring(1); // no CN: drop the separator before the first part
    
    // The separate parts win. The single issuer.name value is used only when no part was given,
    // and having neither is rejected.
    if(issuer.length() > 0)
	  retTable.put("issuer", issuer);
    else if(issuerName != null && issuerName.length() > 0)
	  retTable.put("issuer", issuerName);
    else
	  throw new IllegalArgumentException("No issuer name");
    
    // Dates are day, month and year separated by spaces. For 5 Mar 1999 the year becomes 99, Mar
    // becomes 03 and the day is padded to 05, giving 9903050000Z, with hour and minute fixed at
    // zero.
    StringTokenizer validity = new StringTokenizer(startDate," ");
    String d=validity.nextToken();
    String m=validity.nextToken();
    String y=validity.nextToken();
    // Only two- or four-digit years pass, and a four-digit year keeps its last two digits, so 2001
    // and 1901 both become 01.
    if (y.length()==4) y=y.substring(2);
    else if (y.length() != 2) throw new IllegalArgumentException("wrong start date format");
    m=(String)Month2Digit.get(m);
    if (d.length() < 2) d="0"+d;
    else if (d.length() != 2) throw new IllegalArgumentException("wrong end date format");
    retTable.put("notBefore",y+m+d+"0000Z");

     
    // The end date goes through the same steps to give notAfter.
    validity = new StringTokenizer(endDate," ");
    d=validity.nextToken();
    m=validity.nextToken();
    y=validity.nextToken();
    if (y.length()==4) y=y.substring(2);
    else if (y.length() != 2) 
	throw new IllegalArgumentException("wrong start date format");
    m=(String)Month2Digit.get( m); 
    if (d.length() < 2) d="0"+d;
    else if (d.length() != 2) 
    	throw new IllegalArgumentException("wrong end date format");
    retTable.put("notAfter",y+m+d+"0000Z");
    
    // parsing out subject    
    String subject = "";
    // The subject is assembled exactly like the issuer, with subject.name as the fallback when no
    // part was given.
    if(subjectRealName != null) {
	subject += "CN="+subjectRealName;
    }

    if(subjectOrgUnit != null) {
	subject += ","+"OU="+subjectOrgUnit;
    }
    
    if(subjectOrg != null) {
	subject += ","+"O="+subjectOrg;
    }
    
    if(subjectCountry != null) {
	subject += ","+"C="+subjectCountry;
    } 
    if(subject.startsWith(",")) subject = subject.substring(1); // no CN: drop the separator before the first part
    
    if(subject.length() > 0)
	retTable.put("subject", subject);
    else if(subjectName != null && subjectName.length() > 0)
	retTable.put("subject", subjectName);
    else
	throw new IllegalArgumentException("No subject name");   
    
    return retTable;
  }
}
