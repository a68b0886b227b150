/*
 * Decodes and encodes the to-be-signed body of a certificate revocation list: optional version,
 * signature algorithm, issuer Name, thisUpdate, optional nextUpdate, an optional list of CRLEntry
 * objects and optional [0] extensions. decode reads the SEQUENCE elements in that order, using
 * failed tag checks to detect absent optional parts and carrying the unconsumed element forward to
 * the next check. encode writes the same order, drops a zero version, and picks UTCTime or
 * GeneralizedTime for each date by comparing it with BER.YEAR_2050. Entry extensions and list
 * extensions are accepted only when version is 1, checked both when decoding and when encoding.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

class TBSCertList{


  /**
   * Holds the encoded integer, so 1 means a v2 list; 0 is both the default and the value left when
   * no version element is present.
   */
  protected BigInteger version = BigInteger.valueOf(0);


  protected AlgorithmIdentifier signature = null;


  protected Name issuer = null;


  protected Date thisUpdate = null;


  protected Date nextUpdate = null;


  /**
   * Null when the list was absent; an empty vector still encodes as an empty SEQUENCE.
   */
  protected Vector revokedCertificates = null;


  protected Extensions crlExtensions = null;


  public TBSCertList(){}


  public TBSCertList(BER enc) throws CodingException{
    this.decode(enc);
  }


  public void decode(BER enc) throws CodingException{
    enc.assert_(BER.SEQUENCE);


    Enumeration e=enc.berObjs.elements();
    // If the first element is not an INTEGER, the tag check throws before b advances, so that same
    // element is taken as the signature algorithm and version stays 0.
    BER b=(BER)e.nextElement();
    try{
      b.assert_(0x02);
      version=new BigInteger(b.data);
      b=(BER)e.nextElement();
    }catch(CodingException ce){
    }


    this.signature = new AlgorithmIdentifier(b);


    BER isBER=(BER)e.nextElement();
    this.issuer = new Name(isBER);


    BER utcBER=(BER)e.nextElement();


    // Tag 0x17 is UTCTime and 0x18 is GeneralizedTime, and the boolean passed to getDate tells it
    // which form the text is in. If neither tag matches, the exception from the second check
    // leaves decode.
    try{
      utcBER.assert_(0x17);
      thisUpdate = BER.getDate(true, new String(utcBER.data));
    }catch(CodingException ce){
      utcBER.assert_(0x18);
      thisUpdate = BER.getDate(false, new String(utcBER.data));
    }
    if(thisUpdate == null) throw new CodingException("Incorrect thisUpdate date");


    // Ending right after thisUpdate is valid and leaves every later optional field null.
    if(! e.hasMoreElements()){
      return;
    }


    BER utcBER2 = (BER)e.nextElement();


    // When neither date tag matches, utcBER2 stays unconsumed and falls through to the
    // revoked-list check instead of being taken as nextUpdate.
    try{
      utcBER2.assert_(0x17);
      nextUpdate = BER.getDate(true, new String(utcBER2.data));
      if(! e.hasMoreElements()){
        return;
      }
      utcBER2 = (BER)e.nextElement();
    }catch(CodingException ce){


      try{
        utcBER2.assert_(0x18);
        nextUpdate = BER.getDate(false, new String(utcBER2.data));
        if(! e.hasMoreElements()){
          return;
        }
        utcBER2 = (BER)e.nextElement();
      }catch(CodingException ce1){
      }
    }


    if(utcBER2 != null){


      // A non-SEQUENCE element here, such as the [0] extensions wrapper, skips the revoked list
      // and is tested below instead.
      boolean isSequence=true;
      try{
        utcBER2.assert_(BER.SEQUENCE);
      } catch (CodingException ce) {
        isSequence=false;
      }


      if(isSequence){
        BER b2=utcBER2;


        revokedCertificates=new Vector();


        for(int i=0; i<b2.berObjs.size(); i+=1){


          BER revoked=(BER)b2.berObjs.elementAt(i);
          CRLEntry crl = new CRLEntry(revoked);


          // Version 1 is required as soon as any entry carries extensions, so such an entry in a
          // version 0 list is rejected.
          if(crl.hasExtensions() && (version.intValue()!=1))
          throw new CodingException("Invalid version for this CRL.");


          revokedCertificates.addElement(crl);
        }
        if(! e.hasMoreElements()){
          return;
        }
        utcBER2 = (BER)e.nextElement();
      }
    }


    if (utcBER2 != null &&
        utcBER2.getTagClass() == BER.CONTEXT &&
        utcBER2.getTagID() == 0 &&
        utcBER2.isConstructed()) {


      // The context wrapper is explicit, so the Extensions sequence is its first child.
      BER b2 = (BER)utcBER2.berObjs.elementAt(0);


      crlExtensions = new Extensions(b2);


      if(version.intValue()!=1)
        throw new CodingException("Invalid version for this CRL.");
    }


  }


  public BER encode() throws CodingException{
    BER ber=new BER(BER.SEQUENCE);


    // Version 0 is the default and is left out.
    if(version.intValue()!=0)
      ber.add(BER.newInteger(version));


    // signature, issuer and thisUpdate must be set before encode is called.
    ber.add(signature.encode());
    ber.add(issuer.encode());


    // years less than 50 are defined to the first part of the next
    // century as opposed to the most recent century
    if(thisUpdate.getTime()<BER.YEAR_2050){
      // Both forms are formatted in GMT with a trailing Z; a date below BER.YEAR_2050 gets a
      // two-digit year and one at or after it gets a four-digit year.
      DateFormat df=new SimpleDateFormat("yyMMddHHmmss'Z'");
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
      ber.add(BER.newUTCTime(df.format(thisUpdate)));
    }
    else{
      DateFormat df=new
        SimpleDateFormat("yyyyMMddHHmmss'Z'");
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
      ber.add(BER.newGeneralizedTime(df.format(thisUpdate)));
    }


    if(nextUpdate != null){
      if(nextUpdate.getTime()<BER.YEAR_2050){
        DateFormat df=new SimpleDateFormat("yyMMddHHmmss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        ber.add(BER.newUTCTime(df.format(nextUpdate)));
      }
      else{
        DateFormat df=new
          SimpleDateFormat("yyyyMMddHHmmss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        ber.add(BER.newGeneralizedTime(df.format(nextUpdate)));
      }
    }


    if(revokedCertificates != null){
      BER rc = new BER(BER.SEQUENCE);


      for(int i=0; i<revokedCertificates.size(); i++){


        CRLEntry crl = (CRLEntry)revokedCertificates.elementAt(i);


        // Same version rule as in decode, so an entry with extensions cannot be written into a
        // version 0 list.
        if(crl.hasExtensions() && (version.intValue()!=1))
          throw new CodingException("Invalid version for this CRL.");


        rc.add(crl.encode());
      }
      ber.add(rc);
    }


    if (crlExtensions != null){
      if(version.intValue()!=1)
        throw new CodingException("Invalid version for this CRL.");


      // Extensions are wrapped in an explicit constructed [0] tag, matching what decode unwraps.
      BER b = new BER(BER.CONTEXT, true, 0);
      b.add(crlExtensions.encode());


      ber.add(b);
    }


    return ber;
  }


  /**
   * Returns a copy so callers cannot change the stored date; null when nextUpdate was absent.
   */
  public Date getNextUpdate(){
    return nextUpdate==null ? null : new Date(nextUpdate.getTime());
  }


  public Date getThisUpdate(){
    return new Date(thisUpdate.getTime());
  }


  public String toString()
  {
        return this.toString(0);
   }


  public String toString(final int iIndent)
  {
       StringBuffer s = new StringBuffer();
       StringBuffer pad = new StringBuffer();
       int i = 0;


       for (i = 0; i < iIndent; i++)
           pad.append("  ");


       // Adding TBSCertList header
       s.append(pad + "TBSCertList {\n");
       // Version
       s.append(pad + "  Version: "+this.version.toString());
       // adding version
       s.append(" ");
       // Shows the version counted from one, so a stored 1 prints as "(v2)".
       s.append("(v" + (this.version.intValue() + 1) + ")");


       // Adding newline character
       s.append(" \n");
       // Signature algorithm
       s.append(pad + "  Signature: " + this.signature.getOID() + " (" + this.signature.getName() + ")\n");


       // Issuer in TBSCertList
       s.append(pad + "  Issuer: " + this.issuer + "\n");


       // ThisUpdate in TBSCertList
       s.append(pad + "  ThisUpdate: " + this.thisUpdate + "\n");


       // NextUpdate in TBSCertList
       if (this.nextUpdate != null)
           s.append(pad + "  NextUpdate: " + this.nextUpdate + "\n");




       // Append the revoked certificates into the TBSCertList
           if (this.revokedCertificates != null) {


           s.append(pad + "  RevokedCertificates: {\n" );

           // Entries are indented two levels deeper than this header, while extensions below are
           // indented one level deeper.
           for(i=0; i<this.revokedCertificates.size(); i++)
               s.append(( (CRLEntry)this.revokedCertificates.elementAt(i) ).toString(iIndent + 2));

           s.append(pad + "  }\n");


       }


       // Appending extensions and closing the TBSCertList
       if (this.crlExtensions != null)
           s.append(this.crlExtensions.toString(iIndent + 1));


       s.append(pad + "}\n");


       return s.toString();
   }


}
