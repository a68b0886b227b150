/*
 * Holds one GeneralName choice: nameType records the chosen tag, 0 to 8, and selects which of the
 * nine fields is live. decode reads a context-specific element and fills the matching field, while
 * the Name constructor and setName set the type and field directly. encode, getName and toString
 * all go through nameType, so a type whose field is null fails in encode and prints as empty.
 * setName leaves the other fields untouched, so stale values may remain beside the live one. The
 * stream methods only parse or write one BER element around the BER versions.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * GeneralName ::= CHOICE {
 *   otherName [0] OtherName,
 *   rfc822Name [1] IA5String,
 *   dNSName [2] IA5String,
 *   x400Address [3] ORAddress,
 *   directoryName [4] Name,
 *   ediPartyName [5] EDIPartyName,
 *   uniformResourceIdentifier [6] IA5String,
 *   iPAddress [7] OCTET STRING,
 *   registeredID [8] OBJECT IDENTIFIER }
 */

public class GeneralName {

  private static final String cp = "JKIX, copyright, 1998, Acme Software";

  /**
   * Each constant equals the context-specific tag number that decode and encode use for that
   * choice.
   */
  public final static int OTHERNAME = 0;
  public final static int RFC822NAME = 1;
  public final static int DNSNAME = 2;
  public final static int X400ADDRESS = 3;
  public final static int DIRECTORYNAME = 4;
  public final static int EDIPARTYNAME = 5;
  public final static int URI = 6;
  public final static int IPADDRESS = 7;
  public final static int REGISTERED_ID = 8;

  protected OtherName otherName = null;
  protected String rfc822Name = null;
  protected String dNSName = null;
  protected ORAddress x400Address = null;;
  protected Name directoryName = null;
  protected EDIPartyName ediPartyName = null;
  protected String uniformResourceIdentifier = null;
  protected String iPAddress = null;
  protected String registeredID = null;

  /**
   * Stays 0 after the default constructor, so encode throws "type not match" until setName or
   * decode picks a type, because otherName is still null.
   */
  private int nameType;


  /**
   * default construstor
   */
  public GeneralName() {
  }


  /**
   * Constructor of GeneralName
   *
   * @param   ber    ber object
   * @throws  CodingException
   */
  public GeneralName(BER ber)
      throws CodingException {
    decode(ber);
  }


  /**
   * Constructor of GeneralName
   *
   * @param   dn    name which is of directory type
   *  
   */
  public GeneralName(Name dn) {
    nameType = 4; // directory name
    directoryName = dn;
  }
  

  public GeneralName(InputStream is)
      throws IOException, CodingException {
    decode(is);
  }

  
  /**
   * @param   ber    ber object 
   * @throws  CodingException
   */
  public void decode(BER ber)
      throws CodingException {

    // Guards both entry points, since decode(InputStream) passes the parse result straight here.
    if (ber == null) {
      throw new CodingException("No GeneralName to parse");
    }

    BER ber1 = ber;
    // tag class must be context-specific
    if (ber1.getTagClass() != BER.CONTEXT)
      throw new CodingException("Illegal encoding of GeneralName");
    // The tag number alone picks the choice, and any number outside the nine cases is rejected.
    int tagId = ber1.getTagID();
    switch(tagId) {
    case 0:
      // otherName
      otherName = new OtherName(ber1);
      break;
    // Text names are built with new String, which uses the platform default charset; a null data
    // field leaves rfc822Name null.
    case 1:
      // rfc822Name IA5String
      if (ber1.data != null)
        rfc822Name = new String(ber1.data);
      break;
    case 2:
      // dNSName IA5String
      dNSName = new String(ber1.data);
      break;
    case 3:
      // x400Address
      x400Address = new ORAddress(ber1);
      break;
    case 4:
      // directoryName
      if (!ber1.isConstructed())
        throw new CodingException("Illegal encoding of GeneralName");
      // directoryName is tagged explicitly: the [4] element must be constructed, and its first
      // child holds the Name itself, matching makeExplicit in encode.
      ber1 =(BER)ber1.berObjs.elementAt(0);
      directoryName = new Name(ber1);
      break;
    case 5:
      // ediPartyName
      ediPartyName = new EDIPartyName(ber1);
      break;
    case 6:
      // uniformResourceIdentifier
      if (ber1.data != null)
        uniformResourceIdentifier = new String(ber1.data);
      break;
    case 7:
      // iPAddress
      iPAddress = new String(ber1.data, StandardCharsets.ISO_8859_1);
      break;
    case 8:
      // registeredID
      registeredID = ber1.getObjectIdentifier();
      break;
    default:
      throw new CodingException("Unrecognized tag found in GeneralName:"+tagId);
    }
    // Set only after the case finishes, so a decode that throws leaves the previous type in place.
    nameType = tagId;
  }


  public void decode(InputStream is)
      throws IOException, CodingException {
    BER ber = BER.parse(is);
    decode(ber);
  }

  
  /**
   * @return  BER encoding as ber object.
   * @throws  CodingException
   */
  public BER encode()
      throws CodingException {

    // The field chosen follows nameType; a type whose field is null is rejected.
    BER ber;
    if (nameType == 0 && otherName != null) {
      ber = otherName.encode().makeImplicit(0);
    }
    else if (nameType == 1 && rfc822Name != null) {
      ber = BER.newIA5String(rfc822Name).makeImplicit(1);
    }
    else if (nameType == 2 && dNSName != null) {
      ber = BER.newIA5String(dNSName).makeImplicit(2);
    }
    else if (nameType == 3 && x400Address != null) {
      ber = x400Address.encode().makeImplicit(3);
    }
    else if (nameType == 4 && directoryName != null) { 
      // The only explicit tag: the Name keeps its own SEQUENCE inside [4], which is the form
      // decode reads as the first child.
      ber = directoryName.encode().makeExplicit(4);
    }
    else if (nameType == 5 && ediPartyName != null) { 
      ber = ediPartyName.encode().makeImplicit(5);
    }
    else if (nameType == 6 && uniformResourceIdentifier != null) { 
      ber = BER.newIA5String(uniformResourceIdentifier).makeImplicit(6);
    }
    else if (nameType == 7 && iPAddress != null) { 
      // Reverses the ISO-8859-1 mapping from decode, turning each char back into one byte.
      ber = BER.newOctetString(iPAddress.getBytes(StandardCharsets.ISO_8859_1)).makeImplicit(7);
    }
    else if (nameType == 8 && registeredID != null) { 
      ber = BER.newObjectIdentifier(registeredID).makeImplicit(8);
    }
    else
      throw new CodingException("type not match");

    return ber;
  }


  /**
   * encode runs first, so a type with no field throws before anything reaches the stream.
   */
  public void encode(OutputStream os)
      throws CodingException, IOException {
    BER ber = encode();
    ber.write(os);
  }

  
  /**
   * Returns null for a type outside 0 to 8; for types 0, 3, 4 and 5 the matching object field must
   * be set, since its toString is called directly.
   */
  public String getName() {
    String name = null;
    switch (nameType) {
      case 0:
        name = otherName.toString();
        break;
      case 1:
        name = rfc822Name;
        break;
      case 2:
        name = dNSName;
        break;
      case 3:
        name = x400Address.toString();
        break;
      case 4:
        name = directoryName.toString();
        break;
      case 5:
        name = ediPartyName.toString();
        break;
      case 6:
        name = uniformResourceIdentifier;
        break;
      case 7:
        name = iPAddress;
        break;
      case 8:
        name = registeredID;
        break;
    }
    return name;
  }

  
  public int getType() {
    return nameType;
  }
  

  public void setName(int type, String name)
      throws IllegalArgumentException {
    // nameType changes before the switch, so a type rejected by the default case still stays
    // recorded; afterwards getName returns null, toString returns "" and encode throws.
    nameType = type;
    switch (nameType) {
      case 0:
        otherName = new OtherName(name);
        break;
      case 1:
        rfc822Name = name;
        break;
      case 2:
        dNSName = name;
        break;
      case 3:
        x400Address = new ORAddress(name);
        break;
      case 4:
        // A CodingException from the Name constructor is rethrown as IllegalArgumentException, the
        // only exception setName declares.
        try {
          directoryName = new Name(name);
        }
        catch (CodingException ex) {
          throw new IllegalArgumentException(ex.toString());
        }
        break;
      case 5:
        ediPartyName = new EDIPartyName(name);
        break;
      case 6:
        uniformResourceIdentifier = name;
        break;
      case 7:
        iPAddress = name;
        break;
      case 8:
        registeredID = name;
        break;
      default:
        throw new IllegalArgumentException("Unrecognized type found in GeneralName:"+type);
    }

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

    // The field shown follows nameType, as in encode; an empty name returns "" with no indent.
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<shift; i++)
      sb.append("  ");

    if (nameType == 0 && otherName != null)
      return sb.toString() + otherName.toString();
    else if (nameType == 1 && rfc822Name != null)
      return sb.toString() + rfc822Name;
    else if (nameType == 2 && dNSName != null)
      return sb.toString() + dNSName;
    else if (nameType == 3 && x400Address != null)
      return sb.toString() + x400Address.toString();
    else if (nameType == 4 && directoryName != null)
      return sb.toString() + directoryName.toString();
    else if (nameType == 5 && ediPartyName != null)
      return sb.toString() + ediPartyName.toString();
    else if (nameType == 6 && uniformResourceIdentifier != null)
      return sb.toString() + uniformResourceIdentifier;
    else if (nameType == 7 && iPAddress != null)
      return sb.toString() + iPAddress;
    else if (nameType == 8 && registeredID != null)
      return sb.toString() + registeredID;
    else
      return "";
  }

}
