/*
 * Holds a distinguished name as an ordered list of RDN objects, filled from a BER SEQUENCE, from a
 * delimited string, or one RDN at a time through addRDN. encode writes the list back as a SEQUENCE
 * of each RDN's encoding in the same order, and equals, hashCode, getValueByOid and toString all
 * walk that list. The string constructor rewrites unquoted or unescaped commas to ';' before
 * tokenizing, so that commas inside a value stay in one RDN.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.util.StringTokenizer;
import java.util.Vector;

public class RDNSequence {


    private static final String cp = "JKIX, copyright, 1998, Acme";


  static final String DEFAULT_SEPARATOR=",";
  /**
   * Only the string constructor changes this, and it becomes ";" whenever commas were rewritten.
   */
  String separator=DEFAULT_SEPARATOR;
  /**
   * Order matters, because equals compares position by position and encode keeps the same order.
   */
  Vector RDNS = new Vector();


  public RDNSequence(){
  }


  public RDNSequence(BER enc) throws CodingException{
    this.decode(enc);
  }


  public RDNSequence(String s) throws CodingException{
    this(s, DEFAULT_SEPARATOR);
  }


  public RDNSequence(String s, String separator) throws CodingException{


    if(separator==null || s==null)
      throw new CodingException("Incorrect arguments given");


    if(!separator.equals(",") && !separator.equals(";")){
      throw new CodingException
        ("Incorrect separator given: "+separator);
    }else
      this.separator=separator;


    int bufSize=s.length();
    int i=0, j=0;
    int k=-1;
    String parseString=s;
    char buf[]=new char[bufSize];


    // Only a string whose first quote sits past index 0 takes this path; a quote at index 0 falls
    // through to the escape check or to plain tokenizing.
    if(s.indexOf('\"')>0 && separator.equals(",")){


      // commas outside quoted values become ';', quoted values are copied as they are
      for(i=0, j=0; j<bufSize;){
	// k marks the start of the unquoted run and j counts the characters copied; each character is
	// copied once, so j reaching bufSize ends the loop. Example: CN="a,b",O=x becomes CN="a,b";O=x
	// and splits into two RDNs.
	k=i;
	i=s.indexOf('\"', i);
	if(i<0)
	  i=bufSize;
	for(; k<i; k++, j++){
	  char z=s.charAt(k);
	  if(z==',')
	    buf[k]=';';
	  else
	    buf[k]=z;
	}
	if(i==bufSize)
	  continue;
	i=i+1;
	i=s.indexOf('\"',i);
	// An opening quote with no closing quote rejects the whole string.
	if(i<0)
	  throw new CodingException
	    ("Incorrect RDN string: "+s);
	for(k=j; k<=i; k++, j++)
	  buf[k]=s.charAt(k);
	i=i+1;
      }
      parseString=String.valueOf(buf);
      this.separator=";";


    }else if(s.indexOf('\\')>0 && separator.equals(",")){
      // escaping of commas
      for(i=0, j=0; i<bufSize; i++){
	// Only a comma directly after a backslash is kept, so CN=a\,b,O=x becomes CN=a\,b;O=x; the
	// backslash itself stays in the token handed to RDN.
	char z=s.charAt(i);
	if(z==',')
	  // is it escaped?
	  if (s.charAt(i-1) != '\\')
	    buf[i]=';';
	  else
	    buf[i]=z;
	else
	  buf[i]=z;
      }
      parseString=String.valueOf(buf);
      this.separator=";";
    }


    // StringTokenizer skips empty tokens, so repeated separators add no empty RDN.
    StringTokenizer st = new StringTokenizer(parseString, this.separator);


    while (st.hasMoreTokens()) {
      RDNS.addElement(new RDN(st.nextToken()));
    }


  }


  public void addRDN(String s) throws CodingException{
    RDNS.addElement(new RDN(s));
  }


  /**
   * Appends to the current list without clearing it, so decoding into a non-empty sequence adds to
   * what is already there.
   */
  public void decode(BER enc) throws CodingException{
    enc.assert_(BER.SEQUENCE);
    for(int i=0; i<enc.berObjs.size(); i+=1){
      BER rdn=(BER)enc.berObjs.elementAt(i);
      RDNS.addElement(new RDN(rdn));
    }
  }


  public BER encode() throws CodingException{
    BER ber=new BER(BER.SEQUENCE);


    for(int i=0; i<RDNS.size(); i+=1){
      ber.add(((RDN)RDNS.elementAt(i)).encode());
    }


    return ber;
  }


  public boolean equals(Object o) {
    if(o==null)
      return false;
    if(this == o)
      return true;


    if (!(o instanceof RDNSequence)) {
      return false;
    }

    RDNSequence seq = (RDNSequence) o;
    if(RDNS == null || seq.RDNS == null)
      return false;


    if (RDNS.size() != seq.RDNS.size())
      return false;


    for (int i = 0; i < RDNS.size(); i++) {
      RDN rdn1 = (RDN) RDNS.elementAt(i);
      RDN rdn2 = (RDN) seq.RDNS.elementAt(i);
      if (!rdn1.equals(rdn2))
        return false;
    }


    return true;
  }


  /**
   * Returns the value of the first attribute whose type equals oid, scanning RDNs in order and
   * then the attributes inside each; null when none matches.
   */
  public BER getValueByOid(String oid){
    for(int i=0, seqSize=RDNS.size(); i<seqSize; i+=1){
      RDN rdn=(RDN)this.RDNS.elementAt(i);
      Vector vector=rdn.attrValues;
      for(int j=0, rdnSize=vector.size(); j<rdnSize; j+=1){
        AttributeTV atv=(AttributeTV)vector.elementAt(j);
        if(atv.getType().equals(oid))
          return atv.getValue();
      }
    }


    return null;
  }


  /**
   * Sums each RDN hash reduced modulo 1024. For example, hashes 2050 and 5 give 2 + 5 = 7, and a
   * negative hash stays negative under Java's %.
   */
  public int hashCode(){
    int h = 0;


    for (int i = 0; i < RDNS.size(); i++) {
      RDN rdn = (RDN) RDNS.elementAt(i);


      h += rdn.hashCode() % 1024;
    }


    return h;
  }


  public String toString() {
    return this.toString(0);
  }


  /**
   * Prefixes 2*iIndent spaces and joins the RDNs with ", " whatever separator was used when
   * parsing.
   */
  public String toString(final int iIndent)
  {
    char[] _pad = new char[iIndent + iIndent];
    int i = 0;
    for (i = 0; i < _pad.length; i++)
      _pad[i] = ' ';
    String pad = new String(_pad);


    String s = "";
    String s1 = "";


    for (i = 0; i < this.RDNS.size(); i++) {
      s1 = ((RDN) RDNS.elementAt(i)).toString();
      s += s1;
      if (i < (RDNS.size() - 1))
        s += ", ";
    }


    return pad + s;
  }
}
