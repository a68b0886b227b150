/*
 * Holds one certificate extension as an object identifier, a critical flag and the raw value
 * bytes. It is built either by decoding a BER SEQUENCE or from fields the caller gives. encode
 * writes the SEQUENCE back and leaves the BOOLEAN out when the flag is false. For display,
 * toString looks the identifier up in the shared static idCe2Name table and parses the value bytes
 * as BER, so value2String can render a few known extensions through their own classes; anything
 * else falls back to a generic BER dump, or to a hex dump when parsing fails.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extension ::= SEQUENCE {
 *   extnID  OBJECT IDENTIFIER,
 *   critical  BOOLEAN DEFAULT FALSE,
 *   extnValue  OCTET STRING }
 */

public class Extension {

  private static final String cp = "JKIX, copyright, 1998, Acme Software";

  private String extnID = null;
  private boolean critical = false;
  private byte[] extnValue = null;

  // ID
  public static final String idce = "2.5.29";
  public static final String id_ce_subjectDirectoryAttributes = "2.5.29.9";
  public static final String id_ce_subjectKeyIdentifier = "2.5.29.14";
  public static final String id_ce_keyUsage = "2.5.29.15";
  public static final String id_ce_privateKeyUsagePeriod = "2.5.29.16";
  public static final String id_ce_subjectAltName = "2.5.29.17";
  public static final String id_ce_issuerAltName = "2.5.29.18";
  public static final String id_ce_basicConstraints = "2.5.29.19";
  public static final String id_ce_cRLNumber = "2.5.29.20";
  public static final String id_ce_reasonCode = "2.5.29.21";
  public static final String id_ce_instructionCode = "2.5.29.23";
  public static final String id_ce_invalidityDate = "2.5.29.24";
  public static final String id_ce_deltaCRLIndicator = "2.5.29.27";
  public static final String id_ce_issuingDistributionPoint= "2.5.29.28";
  public static final String id_ce_certificateIssuer = "2.5.29.29";
  public static final String id_ce_nameConstraints = "2.5.29.30";
  public static final String id_ce_cRLDistributionPoints = "2.5.29.31";
  public static final String id_ce_certificatePolicies = "2.5.29.32";
  public static final String id_ce_policyMappings = "2.5.29.33";
  public static final String id_ce_authorityKeyIdentifier = "2.5.29.35";
  public static final String id_ce_policyConstraints = "2.5.29.36";
  public static final String id_ce_extKeyUsage = "2.5.29.37";

  /**
   * Built once when the class loads; toString reads it to show a known identifier by name instead
   * of its dotted form.
   */
  static Hashtable idCe2Name = Extension.getID2Name();


  /**
   * Constructor of Extension
   *
   * @param   ber    ber object
   * @throws  CodingException
   */
  public Extension(BER ber)
      throws CodingException {
    decode(ber);
  }


  /**
   * Constructor of Extension
   *
   * @param   extnID   extension ID
   * @param   critical whether the extension is critical
   * @param   extnData extension data in bytes
   */
  public Extension(String extnID, boolean critical, byte[] extnData) {
    // The array is kept as given, so later changes by the caller show in encode and in the copies
    // getValue returns.
    this.extnID = extnID;
    this.critical = critical;
    this.extnValue = extnData;
  }


  /**
   * @param   ber    ber object 
   * @throws  CodingException
   */
  public void decode(BER ber)
      throws CodingException {
    ber.assert_(BER.SEQUENCE); // SEQUENCE

    // Children are read strictly in order: identifier first, then the optional BOOLEAN, then the
    // OCTET STRING.
    Enumeration e = ber.berObjs.elements();
    BER ber1 = (BER) e.nextElement();
    ber1.assert_(BER.OBJECT_IDENTIFIER); // OBJECT IDENTIFIER
    extnID = ber1.getObjectIdentifier();

    // the critical flag is only present when there are three elements
    if (ber.berObjs.size() > 2) {
      // With only two children the flag is skipped and critical keeps its current value, which is
      // false for an object just built from BER.
      ber1 = (BER) e.nextElement();
      ber1.assert_(1); // BOOLEAN
      // Any nonzero first content byte counts as true, so 0x01 and 0xFF both mark the extension
      // critical.
      if (ber1.data[0] == 0)
        critical = false;
      else
        critical = true;
    }

    ber1 = (BER) e.nextElement();
    ber1.assert_(4); // OCTET STRING
    // Copied so this extension does not share its value array with the parsed BER tree.
    extnValue = ber1.data.clone();
  }


  /**
   * @return  BER encoding as ber object.
   * @throws  CodingException
   */
  public BER encode()
      throws CodingException {
    // An extension decoded from three children with an explicit FALSE flag encodes back to only
    // two children: the identifier and the OCTET STRING.
    BER ber = new BER(BER.SEQUENCE); // SEQUENCE
    ber.add(BER.newObjectIdentifier(extnID));
    if (critical)
      ber.add(BER.newBoolean(true));
    ber.add(BER.newOctetString(extnValue));
    return ber;
  }



  /**
   * Get Value of ID.
   *
   * @return  ID
   */
  public String getID() {
    return extnID;
  }


  /**
   * Has one entry for each id_ce_ constant above except the arc prefix idce, mapping the dotted
   * identifier to its short name.
   */
  static Hashtable getID2Name() {
    Hashtable table = new Hashtable();
    table.put("2.5.29.9", "subjectDirectoryAttributes");
    table.put("2.5.29.14", "subjectKeyIdentifier");
    table.put("2.5.29.15", "keyUsage");
    table.put("2.5.29.16", "privateKeyUsagePeriod");
    table.put("2.5.29.17", "subjectAltName");
    table.put("2.5.29.18", "issuerAltName");
    table.put("2.5.29.19", "basicConstraints");
    table.put("2.5.29.20", "cRLNumber");
    table.put("2.5.29.21", "reasonCode");
    table.put("2.5.29.23", "instructionCode");
    table.put("2.5.29.24", "invalidityDate");
    table.put("2.5.29.27", "deltaCRLIndicator");
    table.put("2.5.29.28", "issuingDistributionPoint");
    table.put("2.5.29.29", "certificateIssuer");
    table.put("2.5.29.30", "nameConstraints");
    table.put("2.5.29.31", "cRLDistributionPoints");
    table.put("2.5.29.32", "certificatePolicies");
    table.put("2.5.29.33", "policyMappings");
    table.put("2.5.29.35", "authorityKeyIdentifier");
    table.put("2.5.29.36", "policyConstraints");
    table.put("2.5.29.37", "extKeyUsage");
    return table;
  }



  /**
   * Get value of the extension.
   *
   * @return    data
   */
  public byte[] getValue() {
    // Returns a copy, so callers cannot change the stored value through it; the value must be
    // non-null here.
    return extnValue.clone();
  }


  /**
   * Get boolean of the extension, whether it is critical or not.
   *
   * @return    true if the extension is critical, and false if not.
   */
  public boolean isCritical() {
    return critical;
  }


  /**
   * @return string representation of this object
   */
  public String toString() {
    return toString(0);
  }


  /**
   * @return string representation of this object with shifting given times.
   *
   * @param shift  tab to shift
   */
  public String toString(int shift) {
    // Each shift level adds two spaces; with shift 1 the block header gets four spaces and its
    // fields six.
    StringBuffer shiftString = new StringBuffer();
    for (int i=0; i<shift; i++)
      shiftString.append("  ");

    // Known identifiers print by name, for example keyUsage; an identifier not in the table prints
    // in dotted form.
    String id = (String)idCe2Name.get(extnID);
    StringBuffer sb = new StringBuffer();
    sb.append(shiftString + "  Extension {\n");
    sb.append(shiftString + "    extnID: ");
    if (id != null)
      sb.append(id);
    else
      sb.append(extnID);
    sb.append("\n");
    sb.append(shiftString + "    critical: " + critical + "\n");
    // Without a value the block closes straight after the critical line, with a blank line before
    // the closing brace.
    if (extnValue == null) {
      sb.append("\n" + shiftString + "  }\n");
      return sb.toString();
    }
      
    sb.append(shiftString + "    extnValue: ");
    try {
      // The value bytes are themselves BER; a null parse result closes the block with nothing
      // shown, and a CodingException from parsing or from value2String lands in the hex dump
      // below.
      BER ber = BER.parse(extnValue);
      if (ber == null) {
        sb.append("\n" + shiftString + "  }\n");
        return sb.toString();
      }

      String s = value2String(ber, shift+1);
      if (s != null) {
        sb.append(s);
      }
      else {
        // Used for identifiers value2String does not handle, indented two levels deeper than the
        // block.
        sb.append(ber.toString(shift+2));
      }
    }
    catch (CodingException ex) {
      sb.append("Un-parsed " + extnValue.length + " bytes:");
      sb.append(BER.toHexString(shift, extnValue));
    }
    sb.append("\n" + shiftString + "  }\n");
    return sb.toString();
  }


  /**
   * Dispatches on the identifier: subjectKeyIdentifier gets the generic BER text, keyUsage its bit
   * string, subject and issuer alternative names are decoded as GeneralNames, and
   * basicConstraints, authorityKeyIdentifier and certificatePolicies by their own classes. Any
   * other identifier returns null, so the caller falls back.
   */
  String value2String(BER ber, int shift)
      throws CodingException {
    if (extnID.equals("2.5.29.14")) {
      return ber.toString(shift);
    }
    else if (extnID.equals("2.5.29.15")) {
      return ber.getBitString().toString();
    }
    else if (extnID.equals("2.5.29.17") || extnID.equals("2.5.29.18")) {
      GeneralNames gnames = new GeneralNames(ber);
      return gnames.toString(shift+1);
    }
    else if (extnID.equals("2.5.29.19")) {
      BasicConstraints bc = new BasicConstraints(ber);
      return bc.toString(shift+1);
    }
    else if (extnID.equals("2.5.29.35")) {
      AuthorityKeyID aki = new AuthorityKeyID(ber);
      return aki.toString(shift+1);
    }
    else if (extnID.equals("2.5.29.32")) {
      CertificatePolicies ps = new CertificatePolicies(ber);
      return ps.toString(shift+1);
    }
    else {
      return null;
    }
  }

}
