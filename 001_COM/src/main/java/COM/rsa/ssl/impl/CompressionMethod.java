/*
 * Represents a one-byte compression method code and turns it into a Compression engine. Only code
 * 0 is known; it is exposed as NULL and as the single entry of COMPRESSION_METHODS_NULL.
 * getCompression returns a NullCompression for code 0 and throws SSLException for any other code,
 * and toString names only code 0. Encoding uses writeNumber and readNumber with the ID__WIDTH
 * bound, and getEncodedLength reports one byte.
 */
package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.NullCompression;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * Compression methods.
 */
public class CompressionMethod extends SSLStruct

{


   //------------------------------------------------------------------------
   // Public members
   //------------------------------------------------------------------------

   public final int getID()

   {

      return this.id;

   }


/**
 * Returns a <code>Compression</code> object for this compression method.
 */

   public Compression
   getCompression ()

      throws SSLException

   {

      // Builds a new NullCompression on each call rather than sharing one. An unknown code, such
      // as one read from the stream, fails here and not in readFrom.
      switch ( this.id ) {

         case ID_NULL :

              return new NullCompression();

         default :

              throw new SSLException(
                 "Unknown compression method (" + this + ")." );

       }

   } // getCompression



   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public final boolean equals ( final Object obj )
   {

      // Compares codes only, so a method read from the stream with code 0 equals NULL.
      return (    obj != null
               && obj instanceof CompressionMethod
               && ((CompressionMethod)obj).id == this.id ) ? true : false;

   }


   public final void writeTo ( final SSLDataOutputStream out )
      throws IOException
   {

      // The ID__WIDTH bound must match BYTES = 1, which getEncodedLength reports.
      out.writeNumber( this.id, ID__WIDTH );

   }


   public final int getEncodedLength ()
   {

      return BYTES;

   }


   public static CompressionMethod readFrom ( SSLDataInputStream in )
      throws IOException
   {

      // Wraps whatever code is read; whether the code is valid is checked later, by
      // getCompression.
      return new CompressionMethod( in.readNumber( ID__WIDTH ) );

   }


   public String toString ()
   {

      // Code 0 prints NULL; any other code, e.g. 1, prints UNKNOWN (1), which also appears inside
      // the getCompression error message.
      if ( this.id == ID_NULL )
         return "NULL";

      else
         return "UNKNOWN (" + id + ")";

   }


   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------


   protected static final int ID_NULL         = 0;
   /**
    * The largest one-byte value, passed to both writeNumber and readNumber as the bound.
    */
   protected static final int ID__WIDTH       = 255;


   /**
    * NULL compression method.
    */

   public static final CompressionMethod
                NULL = new CompressionMethod( ID_NULL );



   /**
    * A constant array containing the only compression method identifier we know.
     */
   public static final CompressionMethod[]
                COMPRESSION_METHODS_NULL = { CompressionMethod.NULL };



   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------


   /* The number of bytes required to hold the encoded CompressionMethod */
   private static final int BYTES = 1;


   /**
    * Set once by the constructor, which accepts any int without checks.
    */
   private int id;


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   public CompressionMethod ( int id )
   {

      this.id = id;

   }

}
