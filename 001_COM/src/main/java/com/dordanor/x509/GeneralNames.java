package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName
 */

public class GeneralNames {

  private static final String cp = "JKIX, copyright, 1998, Acme Software";

  protected Vector generalNames = null;


  /**
   * Default constructor
   *
   */
  public GeneralNames() {
  }


  /**
   * Constructor of GeneralNames
   *
   * @param   ber    ber object
   * @throws  CodingException
   */
  public GeneralNames(BER ber)
      throws CodingException {
    decode(ber);
  }

  
  public void addGeneralName(GeneralName gname) {
    if (gname == null)
      return;
    if (generalNames == null)
      generalNames = new Vector();
    generalNames.addElement(gname);
  }


  /**
   * @param   ber    ber object 
   * @throws  CodingException
   */
  public void decode(BER ber)
      throws CodingException {

    ber.assert_(BER.SEQUENCE); // SEQUENCE

    // The SEQUENCE must hold at least one GeneralName, so an empty or primitive element is
    // rejected.
    if (!ber.isConstructed() || ber.berObjs == null || ber.berObjs.size() < 1)
      throw new CodingException("GeneralNames has at least one element");

    // Decoded names are added to any names already held; decoding twice keeps both sets.
    if (generalNames == null)
      generalNames = new Vector();
    for (int i = 0; i < ber.berObjs.size(); i++) {
      BER ber1 = (BER)ber.berObjs.elementAt(i);
      generalNames.addElement(new GeneralName(ber1));
    }
  }



  /**
   * @return  BER encoding as ber object.
   * @throws  CodingException
   */
  public BER encode()
      throws CodingException {

    // The same minimum of one name is enforced on encode.
    if (generalNames == null || generalNames.isEmpty())
      throw new CodingException("GeneralNames has at least one element");

    BER ber = new BER(BER.SEQUENCE); // SEQUENCE

    for (int i=0; i<generalNames.size(); i++)
      ber.add(((GeneralName)generalNames.elementAt(i)).encode());
    return ber;
  }


  /**
   * generalNames stays null until a name is added or decoded, so call this only after one of
   * those.
   */
  public Enumeration getGeneralNames() {
    return generalNames.elements();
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

    StringBuffer shiftString = new StringBuffer();
    for (int i=0; i<shift; i++)
      shiftString.append("  ");

    StringBuffer sb = new StringBuffer();
    if (generalNames != null) {
      sb.append(shiftString + "GeneralNames {\n");
      for (int i = 0; i < generalNames.size(); i++) {
        // Each name goes on its own line, one level deeper than the header.
        sb.append(((GeneralName)generalNames.elementAt(i)).toString(shift+1));
        sb.append("\n");
      }
      sb.append(shiftString + "}\n");
    }

    return sb.toString();
  }

}
