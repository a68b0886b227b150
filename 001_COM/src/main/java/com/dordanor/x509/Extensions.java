package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.Vector;

/**
 * Extensions ::= SEQUENCE OF Extension
 */

public class Extensions {

  private static final String cp = "JKIX, copyright, 1998, Acme Software";

  protected Vector extensions = null;


  /**
   * Default constructor
   *
   */
  public Extensions() {
  }


  /**
   * Constructor of Extensions
   *
   * @param   ber    ber object
   * @throws  CodingException
   */
  public Extensions(BER ber)
      throws CodingException {
    decode(ber);
  }

  
  /**
   * A null is ignored; duplicates are kept.
   */
  public void addExtension(Extension ext) {
    if (ext == null)
      return;
    if (extensions == null)
      extensions = new Vector();
    extensions.addElement(ext);
  }


  /**
   * @param   ber    ber object 
   * @throws  CodingException
   */
  public void decode(BER ber)
      throws CodingException {
    ber.assert_(BER.SEQUENCE); // SEQUENCE
    // Decode replaces any earlier contents instead of adding to them.
    extensions = new Vector();
    for (int i = 0; i < ber.berObjs.size(); i++) {
      BER ber1 = (BER)ber.berObjs.elementAt(i);
      extensions.addElement(new Extension(ber1));
    }
  }



  /**
   * @return  BER encoding as ber object, or null if there are no extensions.
   * @throws  CodingException
   */
  public BER encode()
      throws CodingException {

    // Returns null rather than an empty SEQUENCE, so callers must leave the field out in that
    // case.
    if (extensions == null || extensions.isEmpty())
      return null;

    BER ber = new BER(BER.SEQUENCE); // SEQUENCE

    for (int i=0; i<extensions.size(); i++)
      ber.add(((Extension)extensions.elementAt(i)).encode());
    return ber;
  }


  /**
   * Returns the first extension whose OID equals id, so a later duplicate is never found; returns
   * null when none match.
   */
  public Extension getExtension(String id) {

    if (extensions == null)
      return null;

    Extension ext;
    for (int i=0; i<extensions.size(); i++) {
      ext = (Extension) extensions.elementAt(i);
      if (ext.getID().equals(id)) {
        return ext;
      }
    }
    return null;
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
    if (extensions != null) {
      sb.append(shiftString + "Extensions {\n");
      for (int i = 0; i < extensions.size(); i++) {
        // The same shift is passed because Extension.toString adds its own two-space step.
        sb.append(((Extension)extensions.elementAt(i)).toString(shift));
      }
      sb.append(shiftString + "}\n");
    }

    return sb.toString();
  }

}
