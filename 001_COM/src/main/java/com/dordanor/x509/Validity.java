/*
 * Holds a certificate validity window as two Dates. It can be built from a decoded BER sequence,
 * from two Dates or from two time strings, and it writes itself back to BER, choosing UTCTime or
 * GeneralizedTime for each date. checkValidity tests a moment against the window. toString(int)
 * renders an indented block that TBSCertificate nests in its own printout.
 */
package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Enumeration;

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
class Validity {
  /**
   * Both fields stay null until a constructor or decode fills them; encode rejects a null date,
   * while the getters and checkValidity read the fields directly.
   */
  public Date notBefore = null;
  public Date notAfter  = null;

  public Validity(BER ber) throws CodingException {
      decode(ber);
  }

  /**
   * Keeps the given Date objects themselves; equal start and end are accepted because only a
   * strictly earlier notAfter is rejected.
   */
  public Validity(Date notBefore, Date notAfter){
    this.notBefore = notBefore;
    this.notAfter = notAfter;
    if(this.notAfter.before(this.notBefore)){
        throw new IllegalArgumentException("Incorrect validity period");
    }
  }

  /**
   * isUTCTime selects one parsing format for both strings; strings shorter than 11 characters are
   * rejected before BER.getDate sees them, and a null from getDate is reported as a bad string.
   */
  public Validity(boolean isUTCTime, String notBefore, String notAfter){
    if(notBefore == null | notAfter == null){
        throw new IllegalArgumentException("Null Date strings");
    }
    if(notBefore.length() < 11 | notAfter.length() < 11){
        throw new IllegalArgumentException("Incorrect Date strings");
    }
      this.notBefore = BER.getDate(isUTCTime, notBefore);
      if(this.notBefore == null) throw new IllegalArgumentException("Incorrect start date string.");
      this.notAfter = BER.getDate(isUTCTime, notAfter);
      if(this.notAfter == null) throw new IllegalArgumentException("Incorrect end date string.");
      if(this.notAfter.before(this.notBefore)){
          throw new IllegalArgumentException("Incorrect validity period");
      }
  }

  public void checkValidity()
            throws CertificateExpiredException, CertificateNotYetValidException {

        checkValidity(new Date());
    }

    /**
     * Both bounds are inclusive: a date exactly equal to notAfter is neither before notBefore nor
     * after notAfter, so nothing is thrown. The argument is copied first, so the caller's Date is
     * only read.
     */
    public void checkValidity(Date date)
            throws CertificateExpiredException, CertificateNotYetValidException {

      Date dateToCheck   = new Date(date.getTime());

        if (dateToCheck.before(this.notBefore)) {
            throw new CertificateNotYetValidException("Not before: " + this.notBefore);
        }

        if (dateToCheck.after(this.notAfter)) {
            throw new CertificateExpiredException("Not after: " + this.notAfter);
        }
    }

  /**
   * Load X509 Validity from DER.
   *
   * @param ber BER data object.
   * @throws CodingException
   */
  public void decode(BER ber) throws CodingException{
    ber.assert_(BER.SEQUENCE); // SEQUENCE

    /*
     * Load "Not Before" field.
     */
    Enumeration e = ber.berObjs.elements();
    BER obj = (BER) e.nextElement();
    // UTCTime (tag 23) is tried first; when that assert throws, the same element is asserted as
    // GeneralizedTime (tag 24), and if that fails too the second CodingException leaves decode.
    // The flag passed to getDate matches the tag that was accepted.
    try{
      obj.assert_(23); // UTCTime
      notBefore = BER.getDate(true, new String(obj.data));
    }
    catch(CodingException ex){
      obj.assert_(24); // GeneralizedTime
      notBefore = BER.getDate(false, new String(obj.data));
    }
    // getDate signals an unparseable time string with null, which becomes a CodingException here.
    if(notBefore == null) throw new CodingException("Incorrect start date");

    /*
     * Load "Not After" field.
     */
    obj = (BER) e.nextElement();
    // Same tag fallback as for notBefore, applied to the second element.
    try{
      obj.assert_(23); // UTCTime
      notAfter = BER.getDate(true, new String(obj.data));
    }
    catch(CodingException ex){
      obj.assert_(24); // GeneralizedTime
      notAfter = BER.getDate(false, new String(obj.data));
    }
    if(notAfter == null) throw new CodingException("Incorrect end date");
  }

  public BER encode() throws CodingException{
    if(notBefore == null || notAfter == null ){
        throw new CodingException("Cannot encode validity period");
    }
    BER ber = new BER(BER.SEQUENCE); // SEQUENCE

    // dates before this border are encoded as UTCTime, later ones as GeneralizedTime
    if(notBefore.getTime() < BER.YEAR_2050){
      ber.add(BER.newUTCTime(notBefore));
    }
    else{
      ber.add(BER.newGeneralizedTime(notBefore));
    }

    // Each date picks its form on its own, so a period can pair a UTCTime start with a
    // GeneralizedTime end.
    if(notAfter.getTime() < BER.YEAR_2050){
      ber.add(BER.newUTCTime(notAfter));
    }
    else{
      ber.add(BER.newGeneralizedTime(notAfter));
    }
    return ber;
  }

  /**
     * Gets the <code>notAfter</code> date from this validity period.
     *
     * @return a <code>Date</code> object representing this
     *         validity period's end date
     */
    public Date getNotAfter() {
      // Returns a fresh Date, so changing it leaves this period untouched.
      return new Date(notAfter.getTime());
    }

    /**
     * Gets the <code>notBefore</code> date from this validity period.
     *
     * @return a <code>Date</code> object representing this
     *         validity period's start date
     */
    public Date getNotBefore() {
      return new Date(notBefore.getTime());
    }

    public String toString() {
      return toString(0);
    }

    public String toString(int level) {
      StringBuffer prefix = new StringBuffer();
      int i;
      // Two spaces per level: level 2 gives a four-space prefix on every line.
      for(i=0;i<level;i++) {
        prefix.append("  ");
      }

      StringBuffer sb = new StringBuffer();
      sb.append(prefix).append("Validity: {\n");

      sb.append(prefix).append("  notBefore: ").append(notBefore).append("\n");
      sb.append(prefix).append("  notAfter:  ").append(notAfter).append("\n");

      // No newline follows the closing brace; TBSCertificate.toString appends one itself.
      sb.append(prefix).append("}");

      return sb.toString();
    }
}
