package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * TBSCertificate ::= SEQUENCE {
 *  version         [0]  EXPLICIT Version DEFAULT v1,
 *  serialNumber         CertificateSerialNumber,
 *  signature            AlgorithmIdentifier,
 *  issuer               Name,
 *  validity             Validity,
 *  subject              Name,
 *  subjectPublicKeyInfo SubjectPublicKeyInfo,
 *  issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                       -- If present, version shall be v2 or v3
 *  subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                       -- If present, version shall be v2 or v3
 *  extensions      [3]  EXPLICIT Extensions OPTIONAL
 *                       -- If present, version shall be v3
 * }
 */
class TBSCertificate {
  /**
   * Version: version ::= INTEGER { v1(0), v2 (1), v3 (2) }
   */
  public BigInteger version = BigInteger.valueOf(0);
  /**
   * CertificateSerialNumber: serialNumber ::= INTEGER
   */  
  public BigInteger serialNumber = null;
  /**
   * AlgorithmIdentifier: algorithmIdentifier ::= SEQUENCE {
   *   algorithm  OBJECT IDENTIFIER,
   *   parameters ANY   OPTIONAL
   * }
   */
  public AlgorithmIdentifier signature = null;
  /**
   * Issuer Name: name ::= CHOICE { //RDNSequence
   *                                RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
   *                              }
   *              RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
   *              AttributeTypeAndValue ::= SEQUENCE {
   *                type  AttributeType,
   *                 value AttributeValue
   *              }
   *              AttributeType ::= OBJECT IDENTIFIER
   *              AttributeValue ::= ANY DEFINED BY AttributeType
   *
   *              X520name ::= CHOICE {
   *                teletexString     TeletexString   (SIZE (1..ub-name)),
   *                printableString   PrintableString (SIZE (1..ub-name)),
   *                universalString   UniversalString (SIZE (1..ub-name)),
   *                utf8String        UTF8String      (SIZE (1..ub-name)),
   *                bmpString         BMPString       (SIZE (1..ub-name))
   *              }
   */
  public Name issuer = null;
  /**
   * Validity ::= SEQUENCE {
   *   notBefore  CertificateValidityDate,
   *   notAfter   CertificateValidityDate
   * }
   *
   * CertificateValidityDate ::= CHOICE {
   *   utcTime        UTCTime,
   *   generalTime    GeneralizedTime
   * }
   */
  public Validity validity = null;
  /**
   * Subject Name: name ::= CHOICE { //RDNSequence
   *                                RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
   *                              }
   *              RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
   *              AttributeTypeAndValue ::= SEQUENCE {
   *                type  AttributeType,
   *                 value AttributeValue
   *              }
   *              AttributeType ::= OBJECT IDENTIFIER
   *              AttributeValue ::= ANY DEFINED BY AttributeType
   *
   *              X520name ::= CHOICE {
   *                teletexString     TeletexString   (SIZE (1..ub-name)),
   *                printableString   PrintableString (SIZE (1..ub-name)),
   *                universalString   UniversalString (SIZE (1..ub-name)),
   *                utf8String        UTF8String      (SIZE (1..ub-name)),
   *                bmpString         BMPString       (SIZE (1..ub-name))
   *              }
   */
  public Name subject = null;
  /**
   * SubjectPublicKeyInfo ::= SEQUENCE {
   *   algorithm AlgorithmIdentifier,
   *   subjectPublicKey BIT STRING
   * }
   */
  public PublicKeyInfo subjectPublicKeyInfo = null;

  /*
   * Additional fields for v2 and v3
   */

  /**
   *  UniqueIdentifier ::= BIT STRING
   */
  
  public byte[] issuerUniqueID = null; //IMPLICIT UniqueIdentifier OPTIONAL

  /**
   *  UniqueIdentifier ::= BIT STRING
   */
  public byte[] subjectUniqueID = null; //IMPLICIT UniqueIdentifier OPTIONAL

  /*
   * Additional fields for v3
   */
  /**
   * extensions ::= SEQUENCE { ... }
   */
  public Extensions extensions = null;

  /**
   * Constructor.
   */
  public TBSCertificate(){
  }

  /**
   * Constructor.
   *
   * @param ber BER data object.
   * @throws CodingException
   */
  public TBSCertificate(BER ber) throws CodingException {
    decode(ber);
  }

  /**
   * Load X509 TBS Certificate from DER.
   *
   * @param ber BER data object.
   * @throws CodingException
   */
  public void decode(BER ber) throws CodingException {
    // The outer element must be a SEQUENCE (universal tag 16); the fields below are then read by
    // position, so their order here must match the schema.
    ber.assert_(BER.SEQUENCE); // SEQUENCE

    Enumeration e = ber.berObjs.elements();

    /*
     * Load version number.
     */
    BER obj = (BER) e.nextElement();
    // tag class 2: context-specific
    if (obj.getTagClass() == BER.CONTEXT && obj.getTagID() == 0 && obj.isConstructed()) {
      // EXPLICIT tagging wraps the INTEGER inside the constructed [0] element, so the value is its
      // first child, not obj itself.
      BER objTmp = (BER) obj.berObjs.elementAt(0);
      objTmp.assert_(2); // INTEGER
      version = new BigInteger(objTmp.data);
      // Version values are zero-based: 0, 1 and 2 stand for v1, v2 and v3, so an encoded 2 is a v3
      // certificate.
      if(version.intValue() < 0 || version.intValue() > 2){
          throw new CodingException("Invalid version number: " + version.intValue());
      }
      // Advance only when the optional [0] version was consumed; otherwise obj is already the
      // serial number and version keeps its v1 value 0.
      obj = (BER) e.nextElement();
    }

    /*
     * Load Serial Number
     */
    obj.assert_(2); // INTEGER
    serialNumber = new BigInteger(obj.data);

    /*
     * Load Algorithm Identifier
     */
    obj = (BER) e.nextElement();
    signature = new AlgorithmIdentifier(obj);

    /*
     * Load Issuer Name
     */
    obj = (BER) e.nextElement();
    issuer = new Name(obj);

    /*
     * Load Validity
     */
    obj = (BER) e.nextElement();
    validity = new Validity(obj);

    /*
     * Load Subject Name
     */
    obj = (BER) e.nextElement();
    subject = new Name(obj);

    /*
     * Load Subject Public Key Info
     */
    obj = (BER) e.nextElement();
    subjectPublicKeyInfo = new PublicKeyInfo(obj);

    /*
     * Check if is there Issuer Unique Identifier or Subject Unique Identifier
     */
    if(!e.hasMoreElements()) return;
    else obj = (BER) e.nextElement();
    // The optional trailers can only appear in tag order 1, 2, 3. Each block pulls the next
    // element only when it consumed obj, so an unmatched obj falls through to the next check.
    if(obj != null && obj.getTagClass() == BER.CONTEXT && obj.getTagID() == 1){
      // IMPLICIT [1] replaces the BIT STRING tag, so the raw content bytes of the tagged element
      // are kept as is.
      issuerUniqueID = obj.data;
      // Unique identifiers need v2 or v3, that is, encoded version 1 or 2.
      if(version.intValue() < 1 || version.intValue() > 2){
          throw new CodingException("Invalid version number: " + version.intValue() + ", version should be either 1 or 2");
      }
      if(!e.hasMoreElements()) return;
      else obj = (BER) e.nextElement();
    }
    
    if(obj != null && obj.getTagClass() == BER.CONTEXT && obj.getTagID() == 2){
      subjectUniqueID = obj.data;
      if(version.intValue() < 1 || version.intValue() > 2){
          throw new CodingException("Invalid version number: " + version.intValue() + ", version should be either 1 or 2");
      }
      if(!e.hasMoreElements()) return;
      else obj = (BER) e.nextElement();
    }
    
    /*
     * Check if there are Extensions
     */
    if(obj != null && obj.getTagClass() == BER.CONTEXT && obj.getTagID() == 3 && obj.isConstructed()){
      // EXPLICIT [3] wraps the Extensions SEQUENCE, so its first child is what gets parsed.
      BER objTmp = (BER) obj.berObjs.elementAt(0);
      extensions = new Extensions(objTmp);
      // Only v3 (encoded 2) may carry extensions; the check runs after parsing, so a malformed
      // extension block fails first.
      if(version.intValue() != 2){
          throw new CodingException("Invalid version number: " + version.intValue() + ", it should be 2");
      }
    }
  }

  /**
   * Encode X509 TBS Certificate using DER.
   *
   * @return BER data object.
   * @throws CodingException
   */
  public BER encode() throws CodingException {
    // Fields are added in schema order because decode reads them by position.
    BER ber = new BER(BER.SEQUENCE); // SEQUENCE
    int v = version.intValue();
    /*
     * Add version number.
     */
    if(v != 0) {
      // Context-specific (class 2), constructed, tag 0: the EXPLICIT wrapper that decode expects.
      // It is written only for v2 and v3, because DER leaves out a field equal to its DEFAULT, and
      // decode treats a missing version as 0.
      BER obj = new BER(BER.CONTEXT, true, 0);
      obj.add(BER.newInteger(version));
      ber.add(obj);
    }

    /*
     * Add Serial Number
     */
    ber.add(BER.newInteger(serialNumber));

    /*
     * Add Algorithm Identifier
     */
    ber.add(signature.encode());

    /*
     * Add Issuer Name
     */
    ber.add(issuer.encode());

    /*
     * Add Validity
     */
    ber.add(validity.encode());

    /*
     * Add Subject Name
     */
    ber.add(subject.encode());

    /*
     * Add Subject Public Key Info
     */
    ber.add(subjectPublicKeyInfo.encode());
    
    /*
     * Add Issuer Unique Identifier to sequence.
     */
    if(issuerUniqueID != null){
      // Rejects only v1, so v2 and v3 may carry unique identifiers, as decode allows.
      if(v == 0){
          throw new CodingException("Cannot have IssuerUniqueID in X.509v1 certificates.");
      }
      // Primitive context tag 1 with the bytes as content, matching the IMPLICIT form decode
      // reads. The length is set by hand because data is assigned directly.
      BER obj = new BER(BER.CONTEXT, false, 1);
      obj.data = issuerUniqueID;
      obj.length = issuerUniqueID.length;
      ber.add(obj);
    }

    /*
     * Add Subject Unique Identifier to sequence.
     */
    if(subjectUniqueID != null){
      if(v == 0){
          throw new CodingException("Cannot have SubjectUniqueID in X.509v1 certificates.");
      }
      BER obj = new BER(BER.CONTEXT, false, 2);
      obj.data = subjectUniqueID;
      obj.length = subjectUniqueID.length;
      ber.add(obj);
    }
    
    /*
     * Add Extensions to sequence.
     */
    if(extensions != null){
      // Extensions are written only for v3, wrapped in a constructed [3] element like the version.
      if(v != 2){
          throw new CodingException("Cannot have Extensions in X.509v1 or X.509v2 certificates.");
      }
      BER obj = new BER(BER.CONTEXT, true, 3);
      obj.add(extensions.encode());
      ber.add(obj);
    }

    return ber;
  }

  
  public boolean equals(Object other) {

    if (other == null) {
      return false;
    }
    if (this == other) {
      return true;
    }

    if(other instanceof TBSCertificate){
        TBSCertificate that = (TBSCertificate) other;
        // Version is public and may be set to null, so both sides are checked before calling
        // equals on it.
        if(this.version == null) {
            if(that.version != null) return false;
        }
        else {
            if(!this.version.equals(that.version)) return false;
        }
        if(!this.serialNumber.equals(that.serialNumber)) return false;
       
        if(!this.signature.equals(that.signature)) return false;
        if(!this.issuer.equals(that.issuer)) return false;
        if(!this.validity.equals(that.validity)) return false;
        if(!this.subject.equals(that.subject)) return false;
        if(!this.subjectPublicKeyInfo.equals(that.subjectPublicKeyInfo)) return false;
        if(this.issuerUniqueID == null && that.issuerUniqueID != null) return false;
        if(this.issuerUniqueID != null && that.issuerUniqueID == null) return false;
        // Arrays are compared byte by byte, since equals on arrays compares references only.
        if(this.issuerUniqueID != null && that.issuerUniqueID != null) {
            if(this.issuerUniqueID.length != that.issuerUniqueID.length) return false;
            for(int i=0;i < this.issuerUniqueID.length; i++){
                if(this.issuerUniqueID[i] != that.issuerUniqueID[i]){
                    return false;
                }
            }
        }
        if(this.subjectUniqueID == null && that.subjectUniqueID != null) return false;
        if(this.subjectUniqueID != null && that.subjectUniqueID == null) return false;
        if(this.subjectUniqueID != null && that.subjectUniqueID != null) {
            if(this.subjectUniqueID.length != that.subjectUniqueID.length) return false;
            for(int i=0;i < this.subjectUniqueID.length; i++){
                if(this.subjectUniqueID[i] != that.subjectUniqueID[i]){
                    return false;
                }
            }
        }
        if(this.extensions == null && that.extensions != null) return false;
        if(this.extensions != null && !this.extensions.equals(that.extensions)) return false;
    }
    else return false;
    
    return true;
  }

  public int hashCode() {
    // Equal certificates always share a serial number, so hashing on it alone agrees with equals.
    return serialNumber.hashCode();
  }
  
  public String toString(int level) {
    StringBuffer prefix = new StringBuffer();
    int i;
    for(i=0;i<level;i++) {
      prefix.append("  ");
    }
    
    StringBuffer sb = new StringBuffer();
    sb.append(prefix).append("TBSCertificate {\n");

    // Prints the zero-based value and the version name, for example 2 becomes "2 (v3)".
    sb.append(prefix).append("  version: ").append(version).append(" (v").append( version.intValue()+1 ).append(")").append("\n");
    sb.append(prefix).append("  serialNumber: ").append(serialNumber).append("\n");
    sb.append(prefix).append("  signature: ").append(signature.getOID()).append(" (").append(signature.getName()).append(")\n");
    sb.append(prefix).append("  issuer: ").append(issuer).append("\n");
    // Validity builds its own prefix from the level, so none is added here.
    sb.append(validity.toString(level + 1)).append("\n");
    sb.append(prefix).append("  subject: ").append(subject).append("\n");
    sb.append(prefix).append("  subjectPublicKeyInfo: ").append(subjectPublicKeyInfo.toString(level + 1));
    if(issuerUniqueID != null)
        sb.append(prefix).append("  issuerUniqueID: ").append(BER.toHexString(level + 1, issuerUniqueID));
    if(subjectUniqueID != null)
        sb.append(prefix).append("  subjectUniqueID: ").append(BER.toHexString(level + 1, subjectUniqueID));
    if(extensions != null) sb.append(extensions.toString(level + 1));
    
    sb.append(prefix).append("}\n");

    return sb.toString();
  }
}
