package com.dordanor.asn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An ASN.1 Encoding block generator for the BER, CER and DER rules.
 * This object can be used to create arbitrary BER/CER/DER ASN.1 entities.
 * There are various constants that can be assigned to the tagClass of 
 * this object: 
 * <ul>
 * <li>UNIVERSAL - Universal tags in ASN.1</li>
 * <li>APPLICATION - Tags that are private to a given application/protocol</li>
 * <li>CONTEXT_SPECIFIC - The tags that are relative to a "place" in a construct.</li>
 * <li>PRIVATE - Another private tag class, rarely used.</li>
 * </ul>
 * As an example if this were a part of a SubjectPublicKey structure, the tagClass could be
 * one of the following:
 * <ul>
 * <li>version [0] EXPLICIT Version</li>
 * <li>version [1] EXPLICIT Version</li>
 * <li>version [3] EXPLICIT Version</li>
 * <li>version [9] EXPLICIT Version</li>
 * <li>version [21] EXPLICIT Version</li>
 * <li>version [31] EXPLICIT Version</li>
 * </ul>
 * These are all specifically different but probably carry the same meaning. In each case, the tags are
 * implicitly tagged with the [0] tag class throwing away the default tags within the ASN.1 structure.
 * In this case then the default tag of Integer is overridden with the new tag class. By combining BER objects as
 * a constructed BER object the output can exactly match any arbitrary ASN.1 structure.
 * 
 * <p>
 * An example can be found in the following ASN.1 snippet:
 * <p>
 * <pre>
 * ArchiveOptions ::= SEQUENCE {
 *    ...
 *    compressedContentsAndHash [79] IMPLICIT SEQUENCE {
 *      compression [0] IMPLICIT INTEGER {none(0), compressed(1)},
 *      encapContentInfo EncapsulatedContentInfo,
 *      digest [0] IMPLICIT OCTET STRING OPTIONAL},
 *    ...}
 * </pre>
 */
public class BER implements Cloneable {
  private static final String cp = "ASNKIT, copyright, 1998, SAMPLECO";

  /** The tag of this element */
  public Tag tag = null;
  /** The length of the contents, negative if indefinite */
  public int length = -1;
  /** The contents of a primitive element */
  public byte data[] = null;
  /** The child elements of a constructed element */
  public Vector berObjs = null;

  /**
  * UTC time format
  */
  public static final String UTC_FORMAT = "yyMMddHHmm'Z'";

  /**
  * UTCTimeWithSeconds format
  */
  public static final String UTCS_FORMAT = "yyMMddHHmmss'Z'";

  /**
  * GeneralizedTime format
  */
  public static final String GT_FORMAT = "yyyyMMddHHmm'Z'";

  /**
  * GeneralizedTimeWithSeconds format
  */
  public static final String GTS_FORMAT = "yyyyMMddHHmmss'Z'";

  /**
  * The start of the year 2050 (UTC), in milliseconds since the epoch.
  */
  public static final long YEAR_2050 = 2524608000000L;

  /** Universal tag numbers and the context-specific tag class */
  public static final int BIT_STRING = 3;
  public static final int OBJECT_IDENTIFIER = 6;
  public static final int SEQUENCE = 16;
  public static final int CONTEXT = 2;


  /**
   * Creates an empty BER element
   */
  public BER() {}

  /**
   * Constructs an empty BER block using a universal tag of the given type. If
   * the tag is not primitive then the contents will not have anything added
   * unless the add(BER) method is used. In the case of a primitive tag
   * (one that uses a byte array for it's data) no data will be set; only a
   * NULL tag gets a length of 0 and an empty data array.
   */
  public BER(int tagVal) { 
    this(0,tagVal); //UNIVERSAL
  }

  /**
   * Constructs an empty BER block using the given tag class and of the given tag id.
   * SEQUENCE and SET tags are constructed, all others primitive. If
   * the tag is not primitive then the contents will not have anything added
   * unless the add(BER) method is used. In the case of a primitive tag
   * (one that uses a byte array for it's data) no data will be set; only a
   * NULL tag gets a length of 0 and an empty data array.
   * @param tagClass One of UNIVERSAL, APPLICATION, CONTEXT_SPECIFIC, PRIVATE
   */
  public BER(int tagClass, int tagVal) { 
     // Tags 16 and 17 are made constructed in any tag class, so a context tag [16] is constructed
     // too. All other tags are primitive.
     if((tagVal == 16) || (tagVal == 17)) { //SEQUENCE or SET
        tag = new Tag(tagClass, true, tagVal);
        berObjs = new Vector();
     }
     else tag = new Tag(tagClass, false, tagVal);

     //Check to see if it has a known length of zero.
     if(tag.tagVal == 0x05) { //NULL object
        length = 0;
        data = new byte[0];
     }
  }

  /**
   * Constructs an empty BER block using the given tag class and of the given tag id. If
   * the tag is not primitive then the contents will not have anything added
   * unless the add(BER) method is used. In the case of a primitive tag
   * (one that uses a byte array for it's data) no data will be set; only a
   * NULL tag gets a length of 0 and an empty data array.
   * @param tagClass One of UNIVERSAL, APPLICATION, CONTEXT_SPECIFIC, PRIVATE
   * @param constructed true if the element holds child elements
   */
  public BER(int tagClass, boolean constructed, int tagVal) { 
     this(new Tag(tagClass, constructed, tagVal)); 
  }

  /**
   * Constructs an empty BER element with the given tag.
   */
  public BER(Tag tag) {
     this.tag = tag;
     if(this.tag.constructed) berObjs = new Vector();

     //Check to see if it has a known length of zero.
     if(tag.tagVal == 0x05) {//NULL object
        length = 0;
        data = new byte[0];
     }
  }

  /**
   * Adds the given element to this BER object. This does not make any changes to
   * the data it only contains references to the underlying structures.
   */
  public void add(BER ber) {
     // The list is created even for a primitive tag. getLength, compareTo and toStringBuffer read
     // children only when the tag is constructed.
     if(berObjs == null) berObjs = new Vector();

     //Not checking validity
     berObjs.addElement(ber);
  }

  /**
   * Asserts that this element matches the given tag
   * @exception CodingException if the tag does not match
   */
  public void assert_(int tagVal)
            throws CodingException {
     // Only the tag number is compared, not the class.
     if(tagVal != tag.tagVal) throw new CodingException("The asserted tag: " + tagVal + 
        " does not match with the tag: " + tag + "of this BER object.");
  }


/**
  * Copies the tag and the data array; the list of child elements is copied
  * but the children themselves are shared.
  */
  public synchronized Object clone() {

    try{
      BER result = (BER)super.clone();

      if (this.tag == null) {
        result.tag = null;
      } else {
        // The tag and the data array are copied. The Vector is a new list holding the same child
        // objects, so changes to a child show through both.
        result.tag = (Tag)this.tag.clone();
      }
      result.length = this.length;
      if (this.data == null) {
        result.data = null;
      } else {
        result.data = new byte[this.data.length];
        System.arraycopy(this.data, 0, result.data, 0, result.data.length);
      }
      if (this.berObjs == null) {
        result.berObjs = null;
      } else {
        result.berObjs = (Vector) this.berObjs.clone();
      }
      return result;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
  }


  /**
   * Less than, equal or greater than based on the encoded value.
   * this < other returns negative number
   * this = other returns 0
   * this > other returns positive number
   */
  int compareTo(BER other) {
    //Quick short circuit check
    int rc = tag.compareTo(other.tag);
    if(rc != 0) return(rc);
    // Ordering is by tag, then shorter content first, then content. Equal lengths keep the
    // element-wise loops below within both arrays and child lists.
    rc = getLength() - other.getLength(); //Now smaller is first
    if(rc != 0) return(rc);

    int i;
    if(tag.constructed) {
       for (i = 0; i < berObjs.size(); i++) {
          // Reached only when this element has more children than the other. Equal lengths usually
          // rule this out.
          if (i == other.berObjs.size()) return(1);
          rc = ((BER)berObjs.elementAt(i)).compareTo((BER)other.berObjs.elementAt(i));
          if(rc != 0) return(rc);
       }
    }
    else {
       for(i = 0; i < length; i++) {
          // Bytes are compared unsigned, so 0x00..0x7F sort before 0x80..0xFF. For example, 0x7F
          // against 0x80 gives 127 - 128 = -1, so 0x7F comes first.
          rc = (data[i] & 0xFF) - (other.data[i] & 0xFF); //Smaller first
          if(rc != 0) return(rc);
       }
    }

    return(0);
  }

  /**
   * Computes the encoded size of this BER object.
   */
  public int encodedSize() { 
     // getLength() must run before lengthSize(length) reads the field, because getLength() fills
     // in the cached length. With the order swapped, a fresh constructed element would be measured
     // with -1.
     return( getLength() + tag.size() + lengthSize(length) );
  }

 /**
  * Compares a wide variety of objects to decide if the two BER object trees
  * represent identical underlying data. 
  */
  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    if (obj instanceof BER == false) {
      return false;
    }

    BER another = (BER)obj;

    if (!this.tag.equals(another.tag)) {
      return false;
    }

    // Compares the stored length field, not getLength(). An element whose length was cached by
    // getLength or encodedSize therefore differs from an otherwise identical one still at -1.
    if (this.length != another.length) {
      return false;
    }

    // this and/or another may not have a defined data...
    if (this.data != null) {
      if (another.data == null) {
        return false;
      }
      if (this.data.length != another.data.length) {
        return false;
      }
      for (int i = 0; i < this.data.length; i++) {
        if (this.data[i] != another.data[i]) {
          return false;
        }
      }
    } else {
      if (another.data != null) {
        return false;
      }
    }

    if (this.berObjs != null) {
      if ( another.berObjs == null ) {
        return false;
      }
      if (this.berObjs.size() != another.berObjs.size()) {
        return false;
      }
      for (int i = 0; i < this.berObjs.size(); i++) {
        if (!((BER) this.berObjs.elementAt(i)).equals(another.berObjs.elementAt(i))) {
          return false;
        }
      }
      return true;
    } else {
      // this has no berObjs...
      if (another.berObjs != null) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Returns the BitString value.
   */
  public BitSet getBitString() { 
     // The first content byte is the unused-bit count. Bit 0 is the high bit of data[1], so data
     // {0x00, 0xC0} yields bits 0 and 1 set.
     byte usedBits = data[0];

     //Throw away the first unused bits octet and compute the used bits
     BitSet bs = new BitSet( (data.length - 1) * 8 - usedBits ); 
     int a,b;
     for(a = 0; a < data.length - 1; a++) {
        for(b = 7; b >= 0; b--) if( (data[a+1] & (1<<b)) > 0) {
           int bit = (a * 8) + 7 - b;
           if(bit < bs.size()) bs.set(bit);
        }
     }
     return(bs);
  }


  /**
  * Returns the UTCTime or Generalized time as a Date object. A "+hhmm" or
  * "-hhmm" offset in the string is applied to the result.
  * @param utcTime Set to false, if using Generalized time.
  * @return the date, or null if the string could not be parsed
  */
  public static Date getDate(boolean utcTime, String time) {

    SimpleDateFormat formatter = null;

    long offset = 0;
    // Without a Z, the suffix after '-' or '+' gives hours, plus minutes if it has four digits.
    // The time is cut at the sign and a Z is appended so the fixed patterns below can parse it.
    int correct = time.indexOf("Z");
    String zTime = null;
    if (correct < 0) {
        correct = time.indexOf("-");
        boolean negation = false;
        if (correct < 0) {
          negation = true;
          correct = time.indexOf("+");
        }
        if (correct < 0) {
          return null;
        }
        String values = time.substring(correct + 1);
        offset = new Integer(values.substring(0, 2)).longValue() * 
            60 * 60 * 1000;
        if (values.length() == 4) {
          offset += new Integer(values.substring(2)).longValue() * 60 * 
              1000;
        }
        if (negation) {
          offset = -offset;
        }
        zTime = time.substring(0, correct) + "Z";
    } else {
      zTime = time;
    }

    
    // The first two characters must be digits, or new Integer throws NumberFormatException. A
    // UTCTime year below 50 is given a "20" prefix and parsed as GeneralizedTime. For example,
    // "4901011200Z" becomes "204901011200Z" (13 characters) and uses GT_FORMAT.
    int year = new Integer(zTime.substring(0, 2)).intValue();
    if (utcTime && year < 50) {
      zTime = "20" + zTime;
      utcTime = false;
    }
    // 11 characters is UTCTime without seconds. 13 is either UTCTime with seconds or
    // GeneralizedTime without, told apart by utcTime. 15 is GeneralizedTime with seconds. Any
    // other length returns null.
    switch (zTime.length() ) {
    case 11:
      formatter = new SimpleDateFormat(UTC_FORMAT);
      break;
    case 13:
      if (utcTime) {
        formatter = new SimpleDateFormat(UTCS_FORMAT);
      } else {
        formatter = new SimpleDateFormat(GT_FORMAT);
      }
      break;
    case 15:
      formatter = new SimpleDateFormat(GTS_FORMAT);
      break;
    default:
      return null;
    }
    // The patterns end in a literal Z, so the zone must be set to GMT explicitly or the local
    // default zone would be applied.
    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date d = formatter.parse(zTime, new ParsePosition(0));
    if (d == null) {
      return null;
    }
    if (offset == 0) {
      return d;
    }

    return new Date(d.getTime() + offset);
  }

  /**
   * Returns the length of the data element, either the byte[] length or combined
   * value of the child BER elements.
   */
  public int getLength() {
     // Only a positive length counts as cached, so 0 and -1 are recomputed on each call. Once
     // cached, the length is not refreshed if children are added afterwards.
     if(length > 0) return(length);

     if(tag.constructed) {
        //Else we have to iterate over all children and add their size
        //which means calling their sizeOf method.
        length = 0;
        // A constructed length is the sum of the children's full encodings (tag, length and
        // content). Each child caches its own length along the way.
        for (int i = 0; i < berObjs.size(); i++) length += ((BER)berObjs.elementAt(i)).encodedSize();
     } else if(data != null) {
        length = data.length;    
     }

     return(length);
  }

  /**
   * Returns the object identifier of this BER entity.
   * @exception CodingException if the data could not be read
   */
  public String getObjectIdentifier()
            throws CodingException {
     try {
        StringBuffer buf = new StringBuffer();
        BERInputStream bytes = new BERInputStream(new ByteArrayInputStream(data));

        //The first byte MUST be available.
        int num = bytes.readVarInt();
        // The first subidentifier packs the first two arcs as 40 * X + Y, so 43 prints as "1.3".
        // X is at most 2, so 1079 prints as "2.999". Further arcs are read until EOFException
        // ends the loop.
        int digit = Math.min(num / 40, 2);
        int digit2 = num - (digit * 40);

        buf.append(digit);
        buf.append( "." );
        buf.append(digit2);

        while ( true ) {
           try {
              int n = bytes.readVarInt();
              buf.append( "." );
              buf.append(n);
           } catch (EOFException eof) { break; }
        }

        return(buf.toString());
     } catch (IOException e) {
        throw new CodingException("Unable to parse ObjectIdentifier. " + e.toString());
     }
  }

  /**
   * Returns the octet stream value.
   * @exception CodingException if a constructed OctetString could not be joined
   */
  public byte[] getOctetString() throws CodingException {
      if(isConstructed()) {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        for(int i = 0; i < berObjs.size(); i++) {
          BER ber = (BER)berObjs.elementAt(i);
          try { 
            // Only the data of the direct children is joined, in list order.
            ba.write(ber.data); 
          } catch (IOException e) { 
            throw new CodingException("constructed OctetString could not be parsed"); 
          }
        }
        return(ba.toByteArray());
      }

      // A copy is returned, so callers cannot change this element's data.
      return(data.clone());
   }

  /**
  * Returns the integer value of the tag class This can be one of the
  * following numbers: 0x0 -> UNIVERSAL 0x1 -> APPLICATION 0x2 ->
  * CONTEXT_SPECIFIC 0x3 -> PRIVATE
  */
  public int getTagClass() {
    return tag.tagClass;
  }

  /**
   * Returns the Tag id of this BER block.
   */
  public int getTagID() { 
     return(tag.tagVal);
  }

  /**
  * The hash code for a BER object is the summation of the hash codes for its
  * component parts.
  * @return The hashCode value.
  */
  public int hashCode() {
    // Uses only the tag, the stored length and the children, all of which equals also requires to
    // match, so equal elements get equal hash codes.
    int code = tag.hashCode() + length;
    if (this.berObjs != null) {
      for (int i = 0; i < this.berObjs.size(); i++) {
        code += ((BER) this.berObjs.elementAt(i)).hashCode();
      }
      return code;
    }
    return code;
  }

  /**
  * Returns true if this element is a complex BER construction composed of other
  * BER chunks
  */
  public boolean isConstructed() { return tag.constructed; }


  public boolean isIndefiniteLength() {
    // A primitive element without data (other than NULL) also reports indefinite, until getLength
    // sets its length.
    if(length < 0) return(true);
    return(false);
  }

  /**
   * Returns the number of bytes needed to represent this length. Useful when
   * calculating the total length information for a BER entity.
   * @return The lengthSize value
   */
  public static int lengthSize(int length) {
    // Short form below 128 takes one byte; otherwise it is one byte plus one per length byte, so
    // 300 takes 3. A negative (indefinite) length also returns 1.
    if (length < 0x80) {
      return 1;
    }

    if (length < 0x100) {
      return 2;
    }

    if (length < 0x10000) {
      return 3;
    }

    if (length < 0x1000000) {
      return 4;
    }

    return 5;
  }

  /**
  * Creates a new constructed context-specific BER holding this element.
  */
  public BER makeExplicit(int tagVal) {
    //Should have error checking.
    //Should check to make sure you're not trying to EXP a primitive
    BER wrap = new BER(CONTEXT,true,tagVal); //CONTEXT_SPECIFIC
    // The wrapper holds this element itself, not a copy.
    wrap.add(this);
    return wrap;
  }

  /**
   * Creates a new BER completely replacing the tag of this element.
   * This works whether or not this element is either a primitive or
   * a complex BER construct.
   */
  public BER makeImplicit(int tagVal) {

    BER ber = new BER(CONTEXT,this.isConstructed(),tagVal); //CONTEXT_SPECIFIC
    if(this.isConstructed()) {
      // Children and the data array are shared with this element, not copied. For a constructed
      // element the length is left unset and recomputed by getLength.
      if( this.berObjs == null ) return(ber);
      for(int i = 0; i < berObjs.size(); i++) {
        ber.add((BER)berObjs.elementAt(i));
      }
    }
    else {
      ber.data = data;
      ber.length = length;
    }
    return(ber);
  }

  /**
  * Returns a new BMPString. The BMPString must not be split
  * across multiple BER entities so the entire encoded string is put on the
  * final BER.
  * @return The a BMPString value
  */
  public static BER newBMPString(String s)
            throws CodingException {
    return newRaw(0, 30, s.getBytes(StandardCharsets.UTF_16BE)); //UNIVERSAL BMPString
  }

  /**
  * Returns a new BMPString. The BMPString must not be split
  * across multiple BER entities.
  * @return The a BMPString value
  */
  public static BER newBMPString(byte[] b)
            throws CodingException {
    return newRaw(0, 30, b); //UNIVERSAL BMPString
  }

  /**
   * Returns a new BitString BER object
   */
  public static BER newBitString(BitSet vec)
            throws CodingException {
     int pad = (8 - vec.length() % 8) % 8;
     int len = (vec.length() + pad) / 8;
     byte bytes[] = new byte[len + 1];
     
     bytes[0] = (byte)(0xFF & pad);  //pad value goes here
     // Bit num is placed MSB-first, as getBitString reads it back. Bits 0 and 9 give content bytes
     // 0x80 and 0x40 after the leading count byte.
     for(int b = 1; b <= len; b++) {
        int octet = 0;
        for(int a = 7; a >= 0; a--) {
           int num = (8 * (b-1)) + 7 - a;
           if(num >= vec.size()) continue;  
           if(vec.get(num)) octet = octet | (1 << a);
        }
        bytes[b] = (byte)(0xFF & octet);
     }
     return(newRaw(0, BIT_STRING, bytes)); //UNIVERSAL BIT STRING
  }

  /**
  * Returns a new BitString BER object that assumes the array is entirely
  * used. 
  * @return The BitString value
  */
  public static BER newBitString(byte[] b)
            throws CodingException {
     byte n[] = new byte[ b.length + 1 ];
     n[0] = 0;
     System.arraycopy(b, 0, n, 1, b.length);

     return(newRaw(0, BIT_STRING, n)); //UNIVERSAL BIT STRING
  }

  /**
   * Returns a new boolean BER object
   */
  public static BER newBoolean(boolean b)
            throws CodingException {
     BER ber = new BER(1); //BOOLEAN

     byte val[] = new byte[1];
     // True is encoded as 0xFF. toStringBuffer reads any non-zero first byte as true.
     if(b) val[0] = (byte)0xFF;
     else val[0] = (byte)0;
     ber.data = val;
     ber.length = 1;
     return(ber);
  }

  /**
  * Returns a new Enumeration from an integer value. Enumerations are
  * encoded the same was as integers only the tag is marked differently
  */
  public static BER newEnumeration(int i)
            throws CodingException {
    BER e = BER.newInteger(i);
    // The content is the INTEGER encoding; only the tag is replaced.
    e.tag = new Tag(0, false, 10); //UNIVERSAL ENUMERATED
    return e;
  }

  /**
  * Returns a new GeneralString BER
  */
  public static BER newGeneralString(String s)
            throws CodingException {
    return newRaw(0, 27, s.getBytes()); //UNIVERSAL GeneralString
  }

  /**
  * Returns a new GeneralString BER
  */
  public static BER newGeneralString(byte[] b)
            throws CodingException {
    return newRaw(0, 27, b); //UNIVERSAL GeneralString
  }

  /**
  * Returns a new GeneralizedTime from the raw string. Format must be of the
  * standard format
  */
  public static BER newGeneralizedTime(String s)
            throws CodingException {
    BER ut = new BER(24); //GeneralizedTime
    ut.data = s.getBytes();
    ut.length = ut.data.length;
    return ut;
  }

  /** Returns a new GeneralizedTime from the date at UTC*/
  public static BER newGeneralizedTime(Date d)
            throws CodingException {
    BER ut = new BER(24); //GeneralizedTime

    //Write the time in GMT.
    DateFormat format = new SimpleDateFormat(GTS_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    ut.data = (format.format(d)). getBytes();
    ut.length = ut.data.length;
    return ut;
  }

  /**
   * Returns a new IA5String BER object
   */
  public static BER newIA5String(String s)
            throws CodingException {
    return newRaw(0, 22, s.getBytes()); //UNIVERSAL IA5String
  }

  /**
  * Creates a new Integer BER. The default is to use the smallest number of
  * bytes available, at most 32-bits. If you need more
  * than 32-bits then you can use either the byte[] or the BigInteger
  * methods.
  */
    public static BER newInteger(int i) throws CodingException {
       // Finds the shortest two's-complement form. Each shift widens the sign-extended mask by one
       // byte, and the loop stops at the first byte that is not pure sign extension. With i = 128
       // it stops at len 1, giving 00 80. With i = 127 or i = -1 it reaches len 0, giving 7F or
       // FF.
       int mask = 0x80000000;  //Sign bit, big endian
       byte bytes[] = new byte[4];

       //Figure out the minimum size: stop at the first byte whose top bits
       //are not a plain sign extension
       int len;
       for(len = 3; len > 0; len--) {
          mask >>= 8;  //Sign-extending shift
          int num = i & mask;
          if((num != mask) && (num != 0)) break;
       }

       //Craft the byte array
       int i2 = 0;
       // Writes len + 1 bytes, most significant first. Only those bytes are kept as the data, so
       // data.length equals length.
       for(int i1 = len * 8; i1 >= 0; i1 -= 8) {
          bytes[i2++] = (byte)((i & (0xFF << i1)) >> i1);
       }

       BER ber = new BER(0,0x02); //UNIVERSAL INTEGER
       ber.data = new byte[i2];
       System.arraycopy(bytes, 0, ber.data, 0, i2);
       ber.length = i2;
       return(ber);
    }

  /**
   * Returns a BER integer from a BigInteger.
   */
  public static BER newInteger(BigInteger big)
            throws CodingException {
    return newInteger(big.toByteArray());
  }

  /** Returns an integer where the redundant leading octets have been
   * stripped.
   * @return The integer value
   */
  public static BER newInteger(byte bytes[])
            throws CodingException {

    int i = 0;
    for(i = 0; i < (bytes.length-1); i++) {
       // Drops a leading zero byte while the next byte's top bit is clear, or a leading 0xFF byte
       // while the next byte's top bit is set, keeping at least the last byte.
       if( ( (bytes[i] == 0x00) && ( (bytes[i+1] & 0x80) == 0)) ||
           ( (bytes[i] == (byte)0xFF) && ( (bytes[i+1] & 0x80) != 0))) {
          ;
          }
       else break;
    }
    byte out[] = new byte[bytes.length - i];
    System.arraycopy(bytes,i,out,0,bytes.length - i);

    BER s = new BER(0,0x02); //UNIVERSAL INTEGER
    s.length = out.length;
    s.data = out;
    return(s);
  }


   /**
    * Creates a new ObjectIdentifier from a string representation
    * of the OID. For example: <pre>
    * String oid = "1.2.24.3.211.7.53.0"
    * </pre>
    * @exception CodingException if the string is not a valid OID
    */
  public static BER newObjectIdentifier(String object)
            throws CodingException {

     try {
       StringTokenizer parse = new StringTokenizer(object,".");
       ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       BEROutputStream out = new BEROutputStream(bytes);

       //First two tokens are special...
       if(!parse.hasMoreElements()) throw new CodingException("Empty string passed in.");
       // The first arc must be at most 2 and the second at most 39, so 40 * X + Y fits one byte,
       // at most 119. A lone first arc is written as X * 40. A non-numeric token throws
       // NumberFormatException rather than CodingException.
       int val = Integer.parseInt(parse.nextToken());
       if(val > 2) throw new CodingException("Invalid first digit for OID");
       int num;
       if(parse.hasMoreElements()) {
          num = Integer.parseInt(parse.nextToken());
          if(num > 39) throw new CodingException("Invalid second digit for OID");
          num = (val * 40) + num;
          out.writeByte(num);
       }
       else out.writeByte(val * 40);

       //Write the rest of the numbers.
       while ( parse.hasMoreElements() ) {
          val = Integer.parseInt(parse.nextToken());
          out.writeVarInt(val);
       }
       byte[] buf = bytes.toByteArray();

       //Now create the BER.
       BER ber = new BER(0, OBJECT_IDENTIFIER); //UNIVERSAL OBJECT IDENTIFIER
       ber.length = buf.length;
       ber.data = buf;
       return(ber);
     }
     catch (IOException e) {
       throw new CodingException("Error encoding ObjectIdentifier: " + e);
     }
  }

  /**
   * Returns a new OctetString BER object
   */
  public static BER newOctetString(String b)
            throws CodingException {
     return(newOctetString(b.getBytes()));
  }

  /**
   * Takes the input vector of byte arrays and creates a constructed sequence of octet strings
   */
  public static BER newOctetString(Vector b)
            throws CodingException {
     BER octet = new BER(0,true,4); //UNIVERSAL OCTET STRING
     // Each element of the Vector must be a byte[], or the cast throws ClassCastException.
     for(int i = 0; i < b.size(); i++)
        octet.add(BER.newOctetString((byte[])b.elementAt(i)));

     return(octet);
  }

  /**
  * Returns a new OctetString BER object with the byte array set to the given
  * set of data
  * @return The OctetString value
  */
  public static BER newOctetString(byte b[])
            throws CodingException {
    return newRaw(0, 4, b); //UNIVERSAL OCTET STRING
  }

  /**
  * Returns a new PrintableString. The PrintableString
  * must not be split across multiple BER entities, add as needed.
  * @return The PrintableString
  */
  public static BER newPrintableString(String s)
            throws CodingException {
    return newRaw(0, 19,
                  s.getBytes()); //UNIVERSAL PrintableString
  }

  /**
  * Returns a new PrintableString. The PrintableString
  * must not be split across multiple BER entities, add as needed.
  * @return The PrintableString
  */
  public static BER newPrintableString(byte[] b)
            throws CodingException {
    return newRaw(0, 19, b); //UNIVERSAL PrintableString
  }

  /**
  * Returns a new BER object using the raw data supplied and the given class
  * and tag id.
  * @param data The new raw value
  */
  public static BER newRaw(int tagClass, int tagVal, byte data[]) {
    BER ber = new BER(tagClass,tagVal);
    // The array is stored by reference, and a null array throws at data.length.
    ber.data = data;
    ber.length = data.length;
    return(ber);
  }

  /**
  * Create a new UTCTime BER entity. The string must be of the format
  * "YYMMddhhmm'Z'"
  */
  public static BER newUTCTime(String s)
            throws CodingException {
    BER ut = new BER(0, 23); //UNIVERSAL UTCTime
    ut.data = s.getBytes();
    ut.length = ut.data.length;
    return ut;
  }

  /** Returns a new UTCTime from the date at UTC*/
  public static BER newUTCTime(Date d)
            throws CodingException {
    BER ut = new BER(0, 23); //UNIVERSAL UTCTime

    //Write the time in GMT.
    DateFormat format = new SimpleDateFormat(UTCS_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));

    ut.data = (format.format(d)). getBytes();
    ut.length = ut.data.length;

    return ut;
  }

  /**
  * Returns a new UTF8String BER. The UTF8String must not be split
  * across multiple BER entities.
  * @return The a UTF8String value
  */
  public static BER newUTF8String(String s)
            throws CodingException {
    return newRaw(0, 12, s.getBytes(StandardCharsets.UTF_8)); //UNIVERSAL UTF8String
  }

  /**
  * Returns a new UniversalString BER. The UniversalString must
  * not be split across multiple BER entities.
  * @return The a UniversalString value
  */
  public static BER newUniversalString(String s)
            throws CodingException {
    return newRaw(0, 28,
                  s.getBytes(Charset.forName("UTF-32BE"))); //UNIVERSAL UniversalString
  }

  /**
   * Parses one element. mark is the absolute stream offset where the enclosing region ends, or
   * negative for no limit. Returns null at the end of the region, on EOF before a tag, and on an
   * end-of-contents marker.
   */
  static BER parse(BERInputStream bytes, int mark) throws IOException, CodingException {

     //If we're at the end of the region then we're done.
     if( (mark >= 0) && (bytes.tell() >= mark) ) { 
        if(bytes.tell() > mark) throw new CodingException("Incorrect lengths used for this element.");
        return(null);
     }

     //Get the tag if it's available...
     Tag tag = null;
     int length = 0;
     try {
        tag = bytes.readTag();
        length = bytes.readLength();
     }
     catch (EOFException eof) { return(null); }
     
     BER ber = new BER(tag);
     ber.length = length;

     if( (ber.getTagClass() == 0) &&
         (ber.getTagID() == 0x00) &&
         (ber.length == 0) ) return(null); //End-of-contents marker

     //If it's complex -- suck in all the subelements
     if(ber.isConstructed()) {

        // A definite length limits the children to tell() + length. An indefinite element inherits
        // the outer limit, and its child loop ends when parse returns null for the end-of-contents
        // marker.
        int endMark = mark; //Indefinite length ends with the enclosing region
        if(ber.length >= 0) {
           // The sum is done in long so that a huge declared length cannot wrap past
           // Integer.MAX_VALUE and slip under the limit check.
           long end = (long)bytes.tell() + ber.length;
           if( (end > Integer.MAX_VALUE) || ( (mark >= 0) && (end > mark) ) )
              throw new CodingException("Incorrect lengths used for this element.");
           endMark = (int)end; //Limit for this object
        }
        BER top = ber;

        //Start reading recursively
        while ( true ) {
           int start = bytes.tell();
           BER child = parse(bytes,endMark);
           if( (child == null) && (ber.length >= 0) && (bytes.tell() < endMark) )
              throw new CodingException("Element ended before its declared length.");
           if( (child == null) && (ber.length < 0) && (bytes.tell() == start) )
              throw new CodingException("Element ended before its end-of-contents marker.");
           if( child == null ) break; //Nothing was parsed.
           if( top.berObjs == null ) top.berObjs = new Vector();
           top.berObjs.addElement(child);
        }
     }
     else {  //Get the data...
        if(ber.length < 0)
           throw new CodingException("Indefinite length is not allowed for a primitive element.");
        if( (mark >= 0) && ((long)bytes.tell() + ber.length > mark) )
           throw new CodingException("Incorrect lengths used for this element.");
        ber.data = readData(bytes, ber.length);
     }
     return(ber);
  }

  /**
   * Reads the given number of content bytes, growing the buffer only as
   * the bytes actually arrive.
   */
  private static byte[] readData(BERInputStream bytes, int length) throws IOException {
     // Large declared lengths are read in 8192-byte chunks, so memory grows only with the bytes
     // actually read. A short stream fails in readFully before a buffer of the full declared size
     // is allocated.
     final int chunk = 8192;
     if(length <= chunk) {
        byte[] b = new byte[length];
        bytes.readFully(b,0,length);
        return(b);
     }
     ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
     byte[] buf = new byte[chunk];
     int remaining = length;
     while(remaining > 0) {
        int n = Math.min(remaining, chunk);
        bytes.readFully(buf,0,n);
        out.write(buf,0,n);
        remaining -= n;
     }
     return(out.toByteArray());
  }


  /**
   * Parses a BER object from the input stream. If there is already a
   * BERInputStream open to the calling object then it is better to call
   * BERInputStream.readBER() instead.
   */
  public static BER parse(InputStream in) throws IOException, CodingException {
     BERInputStream bytes = new BERInputStream(in);
     return(bytes.readBER());
  }

  /**
   * Parses a BER object from a byte array.
   */
  public static BER parse(byte[] data) throws CodingException {
     // An IOException is printed and rethrown as CodingException, so callers handle a single
     // exception type.
     try { return(BER.parse(new ByteArrayInputStream(data))); }
     catch (IOException e) { e.printStackTrace(); throw new CodingException(e.toString()); }
  }

  /**
  * Resorts the elements held by the berObjs list by their tags so they're DER 
  * appropriate.
  */
    public void sortForSet() {
       //Bubble sort, n^2 in the worst case
       int limit = berObjs.size();
       // An empty list passes this check. limit then becomes -1 and the loop exits at once. Each
       // pass moves the largest remaining tag to the end, so the range shrinks by one each time.
       if(limit == 1) return;
       boolean swapped;
       do {
          limit--;
          swapped = false;
          for(int i = 0; i < limit; i++) {
             BER curr = (BER)berObjs.elementAt(i);
             BER next = (BER)berObjs.elementAt(i + 1);
             // Ordered by tag alone, so elements with equal tags keep their relative order.
             if(curr.tag.compareTo(next.tag) > 0) {
                berObjs.setElementAt(next,i);
                berObjs.setElementAt(curr,i+1);
                swapped = true;
                }
             }
          }
       while (swapped);
    }


  /**
  * Resorts the elements held by the berObjs list by their encoding, as
  * compareTo orders them.
  */
  public void sortForSetOf() {
       //Bubble sort, n^2 in the worst case
       int limit = berObjs.size();
       if(limit == 1) return;
       boolean swapped;
       do {
          limit--;
          swapped = false;
          for(int i = 0; i < limit; i++) {
             BER curr = (BER)berObjs.elementAt(i);
             BER next = (BER)berObjs.elementAt(i + 1);
             // Ordered by compareTo: tag, then content length, then content bytes.
             if(curr.compareTo(next) > 0) {
                berObjs.setElementAt(next,i);
                berObjs.setElementAt(curr,i+1);
                swapped = true;
                }
             }
          }
       while (swapped);
  }


  /**
  * Writes this BER object into a byte array.
  * @return the encoding, or null if it could not be written
  */
  public byte[] toByteArray() {
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    try {
      write(ba);
    } catch (IOException t) {
      // Any write failure is reported as null rather than thrown.
      return null;
    }
    return ba.toByteArray();
  }

  /**
   * Turns a byte value into a string encoded in hex. Mainly a worker method
   * for the toString function.
   */
  public static String toHexString(int indent, byte[] bytes) {

     //Create indentation marker
     StringBuffer buf = new StringBuffer();
     for(int i=0; i < indent; i++) buf.append("    ");

     String str = new String("0123456789ABCDEF");
     StringBuffer s = new StringBuffer();
     for(int i = 0; i < bytes.length; i++) {
        // A new line starts every 16 bytes, indented four spaces per level. A non-empty result
        // therefore begins with a line break.
        if(i % 16 == 0) s.append("\n").append(buf);
        s.append(str.charAt( (bytes[i] >> 4) & 0x0F));
        s.append(str.charAt(bytes[i] & 0x0F));
        s.append( " ");
     }
     s.append("\n");
     return(s.toString());
  }

  public String toString() {
     return(toString(0));
  }

  /**
   * Returns a string description of this BER object
   */
  public String toString(int level) {
       return(toStringBuffer(level,new StringBuffer()).toString());
  }

  public StringBuffer toStringBuffer(int level, StringBuffer buf) {

     StringBuffer indent = new StringBuffer();
     for(int i = 0; i < level; i++) indent.append("  ");
     buf.append(indent);
     String EOL = System.getProperty("line.separator");

    if(! tag.constructed) {

      buf.append(tag.toString());
      buf.append(" ");

      if(getTagClass() == 0) { //UNIVERSAL
        if(getTagID() == 1) { //BOOLEAN
          if(data[0] == 0x00) buf.append(" false");
          else buf.append(" true");
          return(buf);
        }
        else if(getTagID() == 2) { //INTEGER
          BigInteger bi = new BigInteger(data);
          buf.append("(").append(getLength()).append(")");
          buf.append(" ").append(bi.toString(16));
          return(buf);
        }
        else if(getTagID() == OBJECT_IDENTIFIER) { //OBJECT IDENTIFIER
          try { buf.append(getObjectIdentifier()); }
          catch (CodingException e) { buf.append("ERROR: ").append(e.toString()); }
          return(buf);
        }
        else if( (getTagID() == BIT_STRING) ||
                 (getTagID() == 4) ) { //BIT STRING or OCTET STRING
            if(data != null) {
              buf.append("(").append(data.length);
              buf.append(" bytes").append(")").append("\n");
            }
            buf.append(BER.toHexString(level,data));
            return(buf);
          }
      }

      for(int i = 0; i < length; i++) {

        //Check for the MSB -- if it's high then just put out a .
        if( (data[i] >= 0x20) && ( (data[i] & 0x80) == 0x00 )) {
           buf.append( (char)data[i]);
        }
        else {
           buf.append(".");
        }
      }
      return(buf);
    } else {
      buf.append(tag.toString());
      buf.append(" {").append(EOL);
      for(int i = 0; i < this.berObjs.size(); i++) {
         ((BER)this.berObjs.elementAt(i)).toStringBuffer(level+1, buf);
         buf.append(EOL);
      }
      buf.append(indent);
      buf.append("}");
      return(buf);
    }
  }

  /**
  * Unwraps any ASN1 object encapsulated in a BitString. This is a worker
  * method used in case the signed structure is not already encapsulated
  * into a subsequence, thereby making the parsing all the easier. If the
  * contents cannot be parsed a plain BitString holding the data is returned.
  * @exception CodingException if the Bit String is not octet aligned
  */
  public static BER unwrapBitString(byte[] data) throws CodingException {
    //This method has no way of handling non-octet aligned bit strings.
    if(data[0] != 0x00)
      throw new CodingException("Un-wrapping a non-octet " +
                                " aligned Bit String is not supported.");

    // Only the first element after the leading zero byte is parsed, and any trailing bytes are
    // ignored. If parsing fails, the whole input, including that leading zero byte, becomes the
    // content of a plain BIT STRING.
    try {
      BERInputStream byteStream = new BERInputStream(new ByteArrayInputStream(data, 1, data.length - 1));
      BER ber = null;
      try {
        ber = parse(byteStream, -1);
      } catch(com.dordanor.asn.CodingException coding){
        // badness -- there maybe some lone bit strings floating around.
        ber = new BER(BIT_STRING); //bit_string
        ber.length = data.length;
        ber.data = data;
      }
      return ber;
    } catch (IOException io) {
      throw new CodingException("Could not un-wrap BitString " + io);
    }
  }

  /**
  * Wraps an arbitrary BER encoded as a BitString. This is a worker method
  * used in case the signed structure is not already encapsulated into a
  * subsequence, thereby making the parsing all the easier
  * @param ber The BER data to encapsulate
  */
  public static BER wrapWithBitString(BER ber) throws CodingException {
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      BEROutputStream out = new BEROutputStream(byteStream);
      // A zero first byte means no unused bits in the last octet, which unwrapBitString requires.
      out.writeByte(0);  //BitString always defined with a 0 byte
      ber.write(out);

      byte[] content = byteStream.toByteArray();
      BER wrapBer = new BER(BIT_STRING);  //BitString
      wrapBer.length = content.length;
      wrapBer.data = content;
      return (wrapBer);
    } catch (IOException e) {
      throw new CodingException("Error encoding as Bit String: " + e);
    }
  }

  /**
   * Writes this BER object using any reasonable output stream. If the output stream is not a
   * BEROutputStream then one will be created.
   * @param os the stream to write the data to.
   * @exception IOException error writing the data 
   */
  public void write(OutputStream os)
      throws IOException {
    BEROutputStream beros;
    // An existing BEROutputStream is reused rather than wrapped a second time.
    if (os instanceof BEROutputStream) {
      beros = (BEROutputStream)os;
    }
    else {
      beros = new BEROutputStream(os);
    }
    beros.writeBER(this);
  }

}
