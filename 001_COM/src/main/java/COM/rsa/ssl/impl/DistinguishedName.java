/*
 * Holds a byte string of 1 to 65535 bytes as an SSLStruct. The constructor enforces those bounds,
 * and readFrom goes through the constructor, so decoded names get the same check. writeTo and
 * readFrom call writeVariable and readVariable with the 65535 maximum, and getEncodedLength adds
 * two bytes to the name's length. equals compares byte contents through Util.equals.
 */
package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * An opaque distinguished name of a list of certificate authorities.
 */
public class DistinguishedName extends SSLStruct
{
  private byte[] name;


  public final byte[] getName()
  {
    // Returns the stored array itself, the same one passed to the constructor, so changes the
    // caller makes to it show up in this object.
    return this.name;
  }



   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public final boolean equals ( final Object obj )
   {

      return (      obj != null
                 && obj instanceof DistinguishedName
                 && Util.equals( ((DistinguishedName)obj).name, this.name ) )
                  ? true
                  : false;

   }


   public final void writeTo ( final SSLDataOutputStream out )
   throws IOException
   {

      out.writeVariable( this.name, MAX_NAME_BYTES );

   }


   public final int getEncodedLength ()
   {

      // For a 10-byte name this gives 12: BYTES plus the number of name bytes.
      return BYTES + this.name.length;
   }


   public static DistinguishedName readFrom ( SSLDataInputStream in )
   throws IOException
   {

     // A zero-length value read here fails the constructor's length check.
     return new DistinguishedName( in.readVariable( MAX_NAME_BYTES ) );

   }


   public String toString ()
   {

     return "DistinguishedName (" + this.name.length + " bytes)";

   }



//------------------------------------------------------------------------
// Private members
//------------------------------------------------------------------------


  private static final int BYTES = 2;
  public static final int  MIN_NAME_BYTES = 1;
  public static final int  MAX_NAME_BYTES = 65535;



//------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------


   /**
    * Construct a DistinguishedName given the name
    */

  public DistinguishedName (byte[] name)
     throws SSLArgumentException
  {
    // A null, empty or oversized array throws SSLArgumentException before the field is set.
    if ((name == null) ||
        (name.length < MIN_NAME_BYTES) ||
        (name.length > MAX_NAME_BYTES))

    throw new SSLArgumentException(
      "Invalid distinguished name length.");

    this.name = name;

  } /* DistinguishedName */

}
