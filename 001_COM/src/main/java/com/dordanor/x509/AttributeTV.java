/*
 * Holds one type/value pair: an object identifier string and one BER value, decoded from or
 * encoded as a SEQUENCE of the OID then the value. Instances come from a BER tree, a stream read
 * with BER.parse, an explicit OID and value, or "NAME=value" text. For the text form the name is
 * mapped to a fixed OID, and the value becomes an IA5, UTF8 or Printable string. equals compares
 * the OID and the raw content bytes of the value, and toString nests the value one level deeper.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * <pre>
 *    AttributeTV ::= SEQUENCE {
 *       type         OBJECT IDENTIFIER,
 *       value        ANY defined by type }
 * </pre>
 *
 */
public class AttributeTV {

  private static final String cp = "JKIX, copyright, 1998, Acme";

  private String type = null;  // OID
  private BER value = null;

  // End of 2004 (UTC), in milliseconds
  private static final long YEAR_2004 = 1104537599000L;

  public AttributeTV() {
    super();
  }

  public AttributeTV(BER ber) throws CodingException {
    this.decode(ber);
  }

  public AttributeTV(InputStream is) throws IOException, CodingException {
    this();

    this.decode(is);
  }

  /*
   * Designed around X.509 existing attribute type names :
   *     common names, locality, organization, organizational unit...
   * A public OID registry should be used instead of
   * using a fixed naming mechanism.
   */
  public AttributeTV(String def) throws CodingException {
    // Runs of "=" count as a single separator and extra tokens are dropped. For example "CN=a=b"
    // gives name "CN" and value "a", and "CN==x" gives value "x".
    StringTokenizer st = new StringTokenizer(def, "=");
    String t = null;
    String v = null;

    if (st.hasMoreTokens()) {
      t = st.nextToken().trim();

      if (st.hasMoreTokens()) {
        v = st.nextToken().trim();
      } else {
        throw new CodingException("Incorrect/Unsupported format: " + def);
      }
    } else {
      throw new CodingException("Incorrect/Unsupported format: " + def);
    }

    // Matching is exact and case-sensitive, so "cn" is rejected with the unsupported-name
    // exception; "S" and "ST" both map to one OID, as do "EMAIL" and "E".
    if (t.equals("C")) {
      type = "2.5.4.6";
    } else if (t.equals("S") || t.equals("ST")) {
      type = "2.5.4.8";
    } else if (t.equals("STREET")) {
      type = "2.5.4.9";
    } else if (t.equals("O")) {
      type = "2.5.4.10";
    } else if (t.equals("OU")) {
      type = "2.5.4.11";
    } else if (t.equals("T")) {
      type = "2.5.4.12";
    } else if (t.equals("CN")) {
      type = "2.5.4.3";
    } else if (t.equals("SN")) {
      type = "2.5.4.4";
    } else if (t.equals("L")) {
      type = "2.5.4.7";
    } else if (t.equals("POSTAL")) {
      type = "2.5.4.17";
    } else if (t.equals("PHONE")) {
      type = "2.5.4.20";
    } else if (t.equals("DNQ")) {
      type = "2.5.4.46";
    } else if (t.equals("EMAIL") || t.equals("E")) {
      type = "1.2.840.113549.1.9.1";
    } else {
      throw new CodingException(":" + t + ": unsupported attribute name");
    }

    // Only the EMAIL/E type takes an IA5String; every other mapped name uses the date-based choice
    // below.
    if (type.equals("1.2.840.113549.1.9.1")) {
      this.value = BER.newIA5String(v);
    } else {
      // The choice depends on the clock at construction time, not on the input, so the same text
      // can give different encodings when run at different times.
      if (new Date().getTime() > YEAR_2004) {
        // After the end of 2004, values are encoded as UTF8String
        this.value = BER.newUTF8String( v);
      } else {
        this.value = BER.newPrintableString(v);
      }
    }

  }

  public AttributeTV(String val, BER v) {
    this.type = val;
    this.value = v;
  }

  /**
   * Decode SEQUENCE type + value
   */
  public void decode(BER obj) throws CodingException {
    obj.assert_(BER.SEQUENCE);  // SEQUENCE

    Enumeration e = obj.berObjs.elements();

    // An empty SEQUENCE is rejected before the OID is read.
    if (!e.hasMoreElements()) {
      throw new CodingException("No elements encoded in AttributeTV");
    }

    // Decode OBJECT IDENTIFIER
    BER cur = (BER) e.nextElement();
    cur.assert_(BER.OBJECT_IDENTIFIER);
    type = cur.getObjectIdentifier();

    // With only the OID present, value is left as it was, which is null for a new instance.
    if (!e.hasMoreElements()) {
      return;
    }

    // Only the second element is kept; any elements after it are not looked at.
    this.value = (BER) e.nextElement();
  }

  public void decode(InputStream is) throws IOException, CodingException {
    this.decode(BER.parse(is));
  }

  public BER encode() throws CodingException {
    // Only the OID is checked; value is added as it stands.
    if (type == null) {
      throw new CodingException("No ObjectIdentifier to encode");
    }

    BER result = new BER(BER.SEQUENCE);  // SEQUENCE

    result.add(BER.newObjectIdentifier(type));

    result.add(value);

    return result;
  }

  public void encode(OutputStream os) throws CodingException, IOException {
    this.encode().write(os);
  }

  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    if (this == o) {
      return true;
    }

    if (!(o instanceof AttributeTV)) {
      return false;
    }

    AttributeTV a = (AttributeTV) o;

    // A missing value on either side gives false, so two instances without values are equal only
    // when they are the same object.
    if (type == null || value == null || a.getValue() == null) {
      return false;
    }

    if (!type.equals(a.getType())) {
      return false;
    }

    // This might be simplified
    // by comparing Strings...
    BER v = a.getValue();

    // The check is byte by byte on the content bytes. For example, contents {0x41,0x42} and
    // {0x41,0x42} match, while {0x41} against {0x41,0x42} fails on length alone.
    int l = value.data.length;

    if (l != v.data.length) {
      return false;
    }

    for (int i = 0; i < l; ++i) {
      if (value.data[i] != v.data[i]) {
        return false;
      }
    }

    return true;
  }

  public String getType() {
    return type;
  }

  public BER getValue() {
    return value;
  }

  public int hashCode() {
    // Incomplete instances fall back to identity hashing, which agrees with equals treating them
    // as unequal to any other object.
    if (type == null || value == null) {
      return super.hashCode();
    }

    return type.hashCode() + value.hashCode();
  }

  public String toString() {
    return this.toString(0);
  }

  public String toString(int indent) {
    StringBuffer tmp = new StringBuffer();

    for (int i = 0; i < indent; ++i) {
      tmp.append("  ");
    }

    StringBuffer result = new StringBuffer();

    result.append(String.valueOf(tmp)+"AttributeTV {\n");

    if (this.type != null) {
      result.append(tmp).append("type: ");
      result.append(this.type).append("\n");
    }

    if (this.value != null) {
      result.append(tmp).append("value {\n");
      result.append(value.toString(indent+1));
      result.append(String.valueOf(tmp)+"}\n");
    }

    result.append(String.valueOf(tmp)+"}\n");

    return result.toString();
  }

}
