package com.dordanor.x509;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * AlgorithmIdentifier
 *
 * <pre>
 *    AlgorithmIdentifier  ::=  SEQUENCE  {
 *         algorithm               OBJECT IDENTIFIER,
 *         parameters              ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 *
 */
public class AlgorithmIdentifier implements Cloneable {

  private static final String cp = "JKIX, copyright, 1998, Acme";

  // Hashtable to transform algorithm's OID into algorithm's name
  private static final Hashtable oid2name = initOid2Name();

  // Hashtable to transform algorithm's name into algorithm's OID
  private static final Hashtable name2oid = initName2Oid();

  /**
   * The algorithm OID
   */
  private String oid = null;

  /**
   * The algorithm parameters
   */
  private BER params = null;

  /**
   * Construct a new, empty, AlgorithmIdentifier
   */
  public AlgorithmIdentifier() {

    super();

  }

  /**
   * Construct a AlgorithmIdentifier from the BER encoding
   *
   * @param algID
   *    BER encoded AlgorithmIdentifier
   * @throws CodingException
   *    Problems encountered while parsing
   */
  public AlgorithmIdentifier(BER algID) throws CodingException {

    this();

    this.decode(algID);

  }

  /**
   * Create an AlgorithmIdentifier from an algorithm name
   * with no parameters. This constructor will be usefull when
   * the algorithm specification has no parameters in standard.
   * <p>
   * Note : that parameters will be set to ASN NULL value.
   *
   * @param algStr
   *    Algorithm name
   * @throws CodingException
   *    Unknown algorithm name
   */
  public AlgorithmIdentifier(String algStr) throws CodingException {

    this();

    if( algStr == null )
      throw new CodingException("No algorithm name provided !");

    // Look for a first separator in the name
    int pos = algStr.indexOf('/');
    if (pos >= 0) {
        // Search for the second separator (cipher/mode/padding)
        pos = algStr.indexOf("/", pos+1);
    }
	
    if( pos > 0 )
      oid = (String)name2oid.get( algStr.substring(0,pos));
    else
      oid = (String)name2oid.get( algStr);

    if( oid == null )
      throw new CodingException("Unrecognized algorithm name: " + algStr);

    // Set the parameters to ASN.1 NULL
    params = new BER( 5);

  }

  /**
   * Create an AlgorithmIdentifier from an algorithm name
   * and accompanying parameters
   *
   * @param algStr
   *    Algorithm name
   * @param param
   *    BER encoded parameters for the algorithm
   * @throws CodingException
   *    Unknown algorithm name
   */
  public AlgorithmIdentifier(String algStr, BER param)
      throws CodingException {

    this( algStr);

    // Replaces the NULL set by this(algStr). A null param leaves params null, which equals treats
    // differently from NULL params.
    params = param;

  }

  /**
   * Create an AlgorithmIdentifier from an algorithm name
   * and accompanying parameters
   *
   * @param algStr
   *    Algorithm name
   * @param param
   *    Encoded parameters for the algorithm
   * @throws CodingException
   *    Parsing errors in parameters or unknown algorithm name
   */
  public AlgorithmIdentifier( String algStr, byte[] param)
      throws CodingException {

    this( algStr);

    this.setParams( param);

  }

  /**
   * super.clone() is shallow, so the clone shares the same params object. getParams returns
   * params.clone() rather than the field itself.
   */
  public synchronized Object clone() throws CloneNotSupportedException {

    return super.clone();

  }

  /**
   * Decode an AlgorithmIdentifier from the BER encoding
   *
   * @param algID
   *    BER encoded AlgorithmIdentifier
   * @throws CodingException
   *    Problems encountered while parsing
   */
  public void decode(BER algID) throws CodingException {

    algID.assert_( BER.SEQUENCE);  // SEQUENCE

    Enumeration e = algID.berObjs.elements();

    BER algOID = (BER)e.nextElement();
    algOID.assert_( BER.OBJECT_IDENTIFIER);  // OBJECT IDENTIFIER

    oid = algOID.getObjectIdentifier();

    // With only the OID present, params is cleared, so a reused instance carries no earlier
    // parameters.
    if( e.hasMoreElements() )
      params = (BER)e.nextElement();
    else {
      params = null;
      return;  // no params
    }

    if( e.hasMoreElements() )
      throw new CodingException("Parsing error: extra element in AlgorithmIdentifier");

  }

  /**
   * Decode an AlgorithmIdentifier from it's binary encoding.
   *
   * @param algID
   *    Binary encoded AlgorithmIdentifier
   * @throws CodingException
   *    Problems encountered while parsing
   */
  public void decode(byte[] algID) throws CodingException {

    BER ber = BER.parse( algID);

    this.decode( ber);

  }

  /**
   * Return the AlgorithmIdentifier in BER form
   *
   * @return BER encoded AlgorithmIdentifier
   * @throws CodingException
   *    Problems encountered while creating the BER
   */
  public BER encode() throws CodingException {

    if( oid != null )
    {
      BER result = new BER( BER.SEQUENCE);  // SEQUENCE

      result.add( BER.newObjectIdentifier( oid));

      // Missing params are encoded as NULL without changing the field, so equals and hashCode
      // are unaffected.
      BER encParams = params;
      if( encParams == null )
        encParams = new BER( 5);  // add NULL params before encoding

      result.add( encParams);

      return result;
    }
    else
      throw new CodingException("Encoding error: no ObjectIdentifier defined for this algorithm");
  }

  /**
   * Write the encoded AlgorithmIdentifier to the output stream
   *
   * @param out
   *    Output stream to write the encoded AlgorithmIdentifier to
   * @throws CodingException
   *    Problems encountered while encoding
   * @throws IOException
   */
  public void encode(OutputStream out) throws CodingException, IOException {

    this.encode().write( out);

  }

  public boolean equals(Object o) {

    if( o == null )
      return  false;

    if( this == o )
      return  true;

    if( o instanceof AlgorithmIdentifier) {
      // Should parse the parameters
      // to try matching lengths rather that byte arrays

      AlgorithmIdentifier tmp = (AlgorithmIdentifier)o;

      if( ! oid.equals(tmp.oid))
        return  false;

      // parameters are optionals
      if( params == null && tmp.params != null )
        return  false;

      if( params != null && ! params.equals( tmp.params))
        return  false;

      return  true;
    }

    return  false;

  }

  /**
   * Return algorithm's name
   *
   * @return algorithm's name corresponding to the algorithm OID
   * (or OID.x.x.x... if the algorithm's name was not found)
   */
  public String getName() {

    // An unknown OID is shown with an "OID." prefix, e.g. "OID.1.2.3". That text is not a key of
    // either table.
    String result = (String)oid2name.get( oid);

    if( result == null )
      result = "OID." + oid;

    return  result;

  }

  /**
   * Return algorithm's OID
   *
   * @return String containing the algorithm's OID corresponding to
   * the algorithm's name
   */
  public String getOID() {

    return  oid;

  }

  /**
   * Return algorithm's parameters
   *
   * @return algorithm's parameters
   */
  public BER getParams() {

    // A missing value is returned as NULL without changing the field, as in encode.
    if( params == null )  // Make sure that we'll always have one
      return new BER( 5);

    return  (BER)params.clone();

  }

  public int hashCode() {

    // Both fields feed the hash, matching the two fields equals compares.
    int result = oid.hashCode();

    if( params != null )
      result += params.hashCode();

    return  result;

  }

  // Initialize hashtables
  private static final Hashtable initName2Oid() {

    Hashtable result = new Hashtable();

    result.put( "md2/rsa", "1.2.840.113549.1.1.2");
    result.put( "MD2/RSA", "1.2.840.113549.1.1.2");

    result.put( "md4/rsa", "1.2.840.113549.1.1.3");
    result.put( "MD4/RSA", "1.2.840.113549.1.1.3");

    result.put( "md5/rsa", "1.2.840.113549.1.1.4");
    result.put( "MD5/RSA", "1.2.840.113549.1.1.4");

    result.put( "sha/rsa", "1.2.840.113549.1.1.5");
    result.put( "SHA/RSA", "1.2.840.113549.1.1.5");
    result.put( "sha1/rsa", "1.2.840.113549.1.1.5");
    result.put( "SHA1/RSA", "1.2.840.113549.1.1.5");
    result.put( "sha-1/rsa", "1.2.840.113549.1.1.5");
    result.put( "SHA-1/RSA", "1.2.840.113549.1.1.5");

    result.put( "sha/dsa", "1.2.840.10040.4.3");
    result.put( "SHA/DSA", "1.2.840.10040.4.3");
    result.put( "sha1/dsa", "1.2.840.10040.4.3");
    result.put( "SHA1/DSA", "1.2.840.10040.4.3");
    result.put( "sha-1/dsa", "1.2.840.10040.4.3");
    result.put( "SHA-1/DSA", "1.2.840.10040.4.3");

    result.put( "md2", "1.2.840.113549.2.2");
    result.put( "MD2", "1.2.840.113549.2.2");
    result.put( "md4", "1.2.840.113549.2.4");
    result.put( "MD4", "1.2.840.113549.2.4");
    result.put( "md5", "1.2.840.113549.2.5");
    result.put( "MD5", "1.2.840.113549.2.5");
    result.put( "sha", "1.3.14.3.2.26");
    result.put( "SHA", "1.3.14.3.2.26");
    result.put( "sha-1", "1.3.14.3.2.26");
    result.put( "SHA-1", "1.3.14.3.2.26");

    result.put( "dsa", "1.2.840.10040.4.1");
    result.put( "DSA", "1.2.840.10040.4.1");

    result.put( "rsa", "1.2.840.113549.1.1.1");
    result.put( "RSA", "1.2.840.113549.1.1.1");
    result.put( "RSA/PKCS#1", "1.2.840.113549.1.1.1");

    result.put( "DH", "1.2.840.10046.2.1");

    result.put( "RC2/CBC", "1.2.840.113549.3.2");
    result.put( "3DES_EDE/CBC", "1.2.840.113549.3.7");
    result.put( "RC5/CBC", "1.2.840.113549.3.9");

    result.put( "HMAC/SHA-1", "1.3.6.1.5.5.8.1.2");
    result.put( "PasswordBasedMac", "1.2.840.113533.7.66.13");
    result.put( "DHBasedMac", "1.2.840.113533.7.66.30");

    return  result;

  }

  private static final Hashtable initOid2Name() {

    Hashtable result = new Hashtable();

    result.put("1.2.840.113549.1.1.2", "MD2/RSA");
    result.put("1.2.840.113549.1.1.3", "MD4/RSA");
    result.put("1.2.840.113549.1.1.4", "MD5/RSA");
    result.put("1.2.840.113549.1.1.5", "SHA-1/RSA");
    // Both 1.3.14.3.2.29 and 1.2.840.113549.1.1.5 render as "SHA-1/RSA", while name2oid maps that
    // name only to the latter.
    result.put("1.3.14.3.2.29", "SHA-1/RSA");

    result.put("1.3.14.3.2.27", "SHA-1/DSA");
    result.put("1.2.840.10040.4.3", "SHA-1/DSA");

    // These names have no name2oid entry. The String constructor would also cut "PBE/MD2/DES/CBC"
    // down to "PBE/MD2" before the lookup.
    result.put("1.2.840.113549.1.5.1", "PBE/MD2/DES/CBC");
    result.put("1.2.840.113549.1.5.3", "PBE/MD5/DES/CBC");

    result.put("1.2.840.113549.2.2", "MD2");
    result.put("1.2.840.113549.2.4", "MD4");
    result.put("1.2.840.113549.2.5", "MD5");
    result.put("1.3.14.3.2.26", "SHA-1");

    result.put("1.2.840.113549.1.1.1", "RSA");

    result.put("1.3.14.3.2.12", "DSA");
    result.put("1.2.840.10040.4.1", "DSA");

    result.put("1.2.840.10046.2.1", "DH");

    result.put("1.2.840.113549.3.2", "RC2/CBC");

    result.put("1.2.840.113549.3.7", "3DES_EDE/CBC");

    result.put("1.2.840.113549.3.9", "RC5/CBC");

    result.put( "1.3.6.1.5.5.8.1.2", "HMAC/SHA-1");
    result.put( "1.2.840.113533.7.66.13", "PasswordBasedMac");
    result.put( "1.2.840.113533.7.66.30", "DHBasedMac");

    return  result;

  }

  /**
   * Set the OID
   *
   * @param value
   *    algorithm OID
   */
  public void setOID( String value) {

    oid = value;

  }

  /**
   * Set algorithm's parameters
   *
   * @param params
   *    algorithm's parameters as an ASN.1 tree
   */
  public void setParams(BER params) {

    this.params = params;

  }

  /**
   * Set algorithm's parameters
   *
   * @param parameters
   *    algorithm's parameters as an encoded value
   * @throws CodingException
   *    problems encountered while parsing parameters
   */
  public void setParams(byte[] parameters)
      throws CodingException {

    try {
      // Only the IOException text is carried into the CodingException; the original exception is
      // not attached as a cause.
      params = BER.parse( new ByteArrayInputStream( parameters));
    } catch( IOException e ) {
      throw new CodingException( e.toString());
    }

  }

  public String toString() {

    return  this.toString( 0);

  }

  public String toString(int indent) {

    StringBuffer tmp = new StringBuffer();

    // Each indent level adds two spaces; params are printed one level deeper.
    for( int i=0 ; i<indent ; ++i )
      tmp.append("  ");

    StringBuffer result = new StringBuffer();

    result.append(String.valueOf(tmp)+"AlgorithmIdentifier: {\n");
    result.append(String.valueOf(tmp)+"  oid: " + oid +
        " (" + this.getName() + ")\n");

    if( params != null ) {
      result.append( params.toString( indent+1) + "\n");
    }

    result.append(tmp+"}\n");

    return  result.toString();

  }

}
