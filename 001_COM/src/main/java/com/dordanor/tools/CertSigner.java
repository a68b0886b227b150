/*
 * Issues a version-1 certificate for a subject public key, signed with an issuer private key, from
 * a directive file of "tag=value" lines. The constructor reads the directive, the issuer key and
 * the subject key files. parseDirective turns the directive into a table holding the serial
 * number, algorithm, issuer, validity and subject, and generateCertificate fills and signs a
 * certificate from that table. The result is then DER-encoded to the output file, and dates
 * written as "day Mon year" are turned into UTC time strings on the way.
 */
package com.dordanor.tools;

import com.dordanor.asn.CodingException;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.PublicKeyInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CertSigner {

    private final static String cp = "JKIX, copyright, 1998, Acme";

    /**
     * Tags are matched as line prefixes and each ends with "=", so "issuer.org=" does not match an
     * "issuer.org.unit=" line and no tag is a prefix of another.
     */
    static String serialNumberTag = "serial.number=";
    static String signatureAlgorithmTag = "signature.algorithm=";
    static String startDateTag = "start.date=";
    static String endDateTag = "end.date=";
    static String issuerNameTag = "issuer.name=";
    static String issuerRealNameTag = "issuer.real.name=";
    static String issuerOrgUnitTag = "issuer.org.unit=";
    static String issuerOrgTag = "issuer.org=";
    static String issuerCountryTag = "issuer.country=";
    static String subjectNameTag = "subject.name=";
    static String subjectRealNameTag = "subject.real.name=";
    static String subjectOrgUnitTag = "subject.org.unit=";
    static String subjectOrgTag = "subject.org=";
    static String subjectCountryTag = "subject.country=";
    /**
     * Maps case-sensitive three-letter month abbreviations to the two-digit month numbers used in
     * the validity strings.
     */
    static Hashtable Month2Digit = initMonthtable();

    /**
     * Each input stream is closed before the next is opened, and any read, parse or signing
     * failure propagates before the output file is created.
     */
    public CertSigner(String certDir, String subjPublicKey, String issPrivateKey, String certFile)
            throws CodingException, IOException, SignatureException, KeyException, NoSuchAlgorithmException {

        InputStream fis = new FileInputStream(certDir);
        Hashtable directive = parseDirective(fis);
        fis.close();

        fis = new FileInputStream(issPrivateKey);
        PrivateKeyInfo pvk = new PrivateKeyInfo(fis);
        fis.close();

        fis = new FileInputStream(subjPublicKey);
        PublicKeyInfo pub = new PublicKeyInfo(fis);
        fis.close();

        // generate a certificate signed by the issuer key
        Certificate cer = generateCertificate(directive, pub, pvk);

        // Encode the certificate
        FileOutputStream fos = new FileOutputStream(certFile);
        cer.encode(fos);
        fos.close();
    }

    public Certificate generateCertificate(Hashtable directive, PublicKey subj_pub_key, PrivateKey iss_pvk_key)
            throws CodingException, SignatureException, KeyException, NoSuchAlgorithmException {
        /* generate a v1 certificate */
        Certificate cer = new Certificate();

        cer.setVersion(0);
        // The serial number text must be a decimal value that fits in a long; otherwise
        // Long.valueOf throws NumberFormatException.
        cer.setSerialNumber(Long.valueOf((String) directive.get("serialNumber")));
        cer.setSignatureAlgorithm((String) directive.get("signatureAlgorithm"));
        cer.setIssuer((String) directive.get("issuer"));
        // Receives the YYMMDDhhmmZ strings built by parseDirective, such as "9906020000Z".
        cer.setValidity(true, ((String) directive.get("notBefore")), ((String) directive.get("notAfter")));
        cer.setSubject((String) directive.get("subject"));
        cer.setSubjectPublicKey(subj_pub_key);

        // Wrap the issuer key as a PrivateKeyInfo
        PrivateKeyInfo pvk_info = new PrivateKeyInfo(iss_pvk_key.getEncoded());

        // Sign it
        cer.sign((String) directive.get("signatureAlgorithm"), pvk_info);
        return cer;
    }

    static Hashtable initMonthtable() {
        Hashtable table = new Hashtable();
        table.put("Jan", "01");
        table.put("Feb", "02");
        table.put("Mar", "03");
        table.put("Apr", "04");
        table.put("May", "05");
        table.put("Jun", "06");
        table.put("Jul", "07");
        table.put("Aug", "08");
        table.put("Sep", "09");
        table.put("Oct", "10");
        table.put("Nov", "11");
        table.put("Dec", "12");

        return table;
    }

    public static void main(String[] args)
            throws java.lang.Exception, CodingException {
        // With fewer than four arguments the usage text is printed and the program exits with
        // status 0.
        if (args.length < 4) {
            System.out.println("USAGE:");
            System.out.println("\t java CertSigner certDirectiveFile(in) subjectPublicKey(in) signerPrivateKeyFile(in) CertificateFile(out)");
            System.exit(0);
        }

        String certDir = args[0];
        String subjPublicKey = args[1];
        String issPrivateKey = args[2];
        String certFile = args[3];

        // The constructor does all of the work, and the instance is not kept.
        new CertSigner(certDir, subjPublicKey, issPrivateKey, certFile);
    }

    /**
     * Reads lines until the end of the stream and skips empty lines and lines starting with "#".
     * For each known tag it keeps the trimmed text after the tag, and a later line with the same
     * tag replaces an earlier one. Lines that match no tag are ignored.
     */
    public Hashtable parseDirective(InputStream is)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        Hashtable table = null;
        String serialNumber = null;
        String signatureAlgorithm = null;
        String issuerName = null;
        String issuerRealName = null;
        String issuerOrgUnit = null;
        String issuerOrg = null;
        String issuerCountry = null;
        String startDate = null;
        String endDate = null;

        String subjectName = null;
        String subjectRealName = null;
        String subjectOrgUnit = null;
        String subjectOrg = null;
        String subjectCountry = null;

        String str;

        while ((line = br.readLine()) != null) {
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }

            if (table == null) {
                table = new Hashtable();
            }

            // Each tag is tested on its own rather than with else-if, but because no tag is a
            // prefix of another, at most one branch matches a given line.
            if (line.startsWith(serialNumberTag)) {
                str = line.substring(serialNumberTag.length());
                serialNumber = str.trim();
            }

            if (line.startsWith(signatureAlgorithmTag)) {
                str = line.substring(signatureAlgorithmTag.length());
                signatureAlgorithm = str.trim();
            }

            if (line.startsWith(issuerNameTag)) {
                str = line.substring(issuerNameTag.length());
                issuerName = str.trim();
            }

            if (line.startsWith(issuerRealNameTag)) {
                str = line.substring(issuerRealNameTag.length());
                issuerRealName = str.trim();
            }

            if (line.startsWith(issuerOrgUnitTag)) {
                str = line.substring(issuerOrgUnitTag.length());
                issuerOrgUnit = str.trim();
            }

            if (line.startsWith(issuerOrgTag)) {
                str = line.substring(issuerOrgTag.length());
                issuerOrg = str.trim();
            }

            if (line.startsWith(issuerCountryTag)) {
                str = line.substring(issuerCountryTag.length());
                issuerCountry = str.trim();
            }

            if (line.startsWith(startDateTag)) {
                str = line.substring("start.date=".length());
                startDate = str.trim();
            }

            if (line.startsWith(endDateTag)) {
                str = line.substring("end.date=".length());
                endDate = str.trim();
            }

            if (line.startsWith(subjectNameTag)) {
                str = line.substring(subjectNameTag.length());
                subjectName = str.trim();
            }

            if (line.startsWith(subjectRealNameTag)) {
                str = line.substring(subjectRealNameTag.length());
                subjectRealName = str.trim();
            }

            if (line.startsWith("subject.org.unit=")) {
                str = line.substring(subjectOrgUnitTag.length());
                subjectOrgUnit = str.trim();
            }

            if (line.startsWith(subjectOrgTag)) {
                str = line.substring(subjectOrgTag.length());
                subjectOrg = str.trim();
            }

            if (line.startsWith(subjectCountryTag)) {
                str = line.substring(subjectCountryTag.length());
                subjectCountry = str.trim();
            }
        }

        // Hashtable rejects null values, so a directive lacking a serial.number or
        // signature.algorithm line makes these puts throw NullPointerException.
        table.put("serialNumber", serialNumber);
        table.put("signatureAlgorithm", signatureAlgorithm);

        // Component tags take precedence over issuer.name. If any of CN, OU, O or C is given, the
        // issuer is joined from them in that fixed order; issuer.org=Acme with issuer.country=US
        // gives "O=Acme,C=US". issuer.name is used as-is only when none of the parts is given, and
        // with neither the method throws.
        String str_issuer = "";

        if (issuerRealName != null) {
            str_issuer += "CN=" + issuerRealName;
        }
        if (issuerOrgUnit != null) {
            str_issuer += ",OU=" + issuerOrgUnit;
        }
        if (issuerOrg != null) {
            str_issuer += ",O=" + issuerOrg;
        }
        if (issuerCountry != null) {
            str_issuer += ",C=" + issuerCountry;
        }
        if (str_issuer.startsWith(",")) str_issuer = str_issuer.substring(1); // no CN: drop the separator before the first part

        if (str_issuer.length() > 0) {
            table.put("issuer", str_issuer);
        } else if (issuerName != null && issuerName.length() > 0) {
            table.put("issuer", issuerName);
        } else {
            throw new IllegalArgumentException("No issuer name");
        }

        //start.date= 2 Jun 1999
        StringTokenizer s_tok = new StringTokenizer(startDate, " ");
        String day = s_tok.nextToken();
        String month = s_tok.nextToken();
        String year = s_tok.nextToken();
        // A four-digit year keeps its last two digits, so 1999 and 2099 both become "99"; any
        // length other than two or four is rejected.
        if (year.length() == 4) {
            year = year.substring(2);
        } else if (year.length() != 2) {
            throw new IllegalArgumentException("wrong start date format");
        }
        month = (String) Month2Digit.get(month);

        // A one-digit day is zero-padded and a day of three or more characters is rejected.
        if (day.length() < 2) {
            day = "0" + day;
        } else if (day.length() != 2) {
            throw new IllegalArgumentException("wrong end date format");
        }

        StringBuffer sb = new StringBuffer();
        // For "2 Jun 1999" this builds "99", "06", "02" and then "0000Z", giving "9906020000Z":
        // midnight UTC, with the hour and minute fixed at zero.
        sb.append(year).append(month).append(day).append("0000Z");

        table.put("notBefore", sb.toString());

//end.date= 3 Dec 2001
        s_tok = new StringTokenizer(endDate, " ");
        // The end date is parsed by the same steps, so "3 Dec 2001" becomes "0112030000Z".
        day = s_tok.nextToken();
        month = s_tok.nextToken();
        year = s_tok.nextToken();
        if (year.length() == 4) {
            year = year.substring(2);
        } else if (year.length() != 2) {
            throw new IllegalArgumentException("wrong start date format");
        }
        month = (String) Month2Digit.get(month);

        if (day.length() < 2) {
            day = "0" + day;
        } else if (day.length() != 2) {
            throw new IllegalArgumentException("wrong end date format");
        }

        sb = new StringBuffer();
        sb.append(year).append(month).append(day).append("0000Z");

        table.put("notAfter", sb.toString());

        // subject
        String str_subject = "";

        if (subjectRealName != null) {
            str_subject += "CN=" + subjectRealName;
        }
        if (subjectOrgUnit != null) {
            str_subject += ",OU=" + subjectOrgUnit;
        }
        if (subjectOrg != null) {
            str_subject += ",O=" + subjectOrg;
        }
        if (subjectCountry != null) {
            str_subject += ",C=" + subjectCountry;
        }
        if (str_subject.startsWith(",")) str_subject = str_subject.substring(1); // no CN: drop the separator before the first part

        if (str_subject.length() > 0) {
            table.put("subject", str_subject);
        } else if (subjectName != null && subjectName.length() > 0) {
            table.put("subject", subjectName);
        } else {
            throw new IllegalArgumentException("No subject name");
        }

        // The table holds serialNumber, signatureAlgorithm, issuer, notBefore, notAfter and
        // subject, the keys that generateCertificate reads.
        return table;

    }
}
