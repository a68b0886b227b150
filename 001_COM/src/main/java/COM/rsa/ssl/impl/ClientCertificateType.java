/*
 * Represents a one-byte client certificate type code as an SSLStruct that can be written, read,
 * compared and named. Seven shared constants cover codes 1 to 6 and 20. readFrom and the public
 * constructor also accept any other code, which toString then shows as UNKNOWN. writeTo and
 * readFrom both pass ID__WIDTH as the bound, and getEncodedLength reports the matching single
 * byte.
 */
package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

public class ClientCertificateType extends SSLStruct
{


   //------------------------------------------------------------------------
   // Public members
   //------------------------------------------------------------------------


   public static final int                   ID_RSA_SIGN  =  1;
   public static final int                   ID_DSS_SIGN  =  2;
   public static final int               ID_RSA_FIXED_DH  =  3;
   public static final int               ID_DSS_FIXED_DH  =  4;
   public static final int             ID_RSA_EPHEMERAL_DH =  5;
   public static final int             ID_DSS_EPHEMERAL_DH =  6;

   /**
    * Code 20 sits apart from the run of codes 1 to 6, so codes 7 to 19 have no name and print as
    * UNKNOWN (7), UNKNOWN (8) and so on.
    */
   public static final int             ID_FORTEZZA_KEA     = 20;

   /**
    * The largest value one byte holds; it is passed as the second argument to both writeNumber and
    * readNumber.
    */
   public static final int                         ID__WIDTH = 255;

   public static final ClientCertificateType RSA_SIGN
      = new ClientCertificateType( ID_RSA_SIGN );

   public static final ClientCertificateType DSS_SIGN
      = new ClientCertificateType( ID_DSS_SIGN );

   public static final ClientCertificateType RSA_FIXED_DH
      = new ClientCertificateType( ID_RSA_FIXED_DH );

   /**
    * Shared instance for code 4, ID_DSS_FIXED_DH, which toString shows as DSS_FIXED_DH.
    */
   public static final ClientCertificateType DSS_DIXED_DH
      = new ClientCertificateType( ID_DSS_FIXED_DH );

   public static final ClientCertificateType RSA_EPHEMERAL_DH
      = new ClientCertificateType( ID_RSA_EPHEMERAL_DH );

   public static final ClientCertificateType DSS_EPHEMERAL_DH
      = new ClientCertificateType( ID_DSS_EPHEMERAL_DH );

   public static final ClientCertificateType FORTEZZA_KEA
      = new ClientCertificateType( ID_FORTEZZA_KEA );



   public final int getID()
   {

      // Returns the stored code, e.g. 5 for RSA_EPHEMERAL_DH.
      return this.id;

   }



   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public final boolean equals ( final Object obj )
   {

      // Matches on the code only, so a type decoded by readFrom equals the shared constant that
      // has the same code.
      return (    obj != null
               && obj instanceof ClientCertificateType
               && ((ClientCertificateType)obj).id == this.id ) ? true : false;

   }


   public final void writeTo ( final SSLDataOutputStream out )
      throws IOException
   {

      // The ID__WIDTH bound must stay in step with BYTES = 1, which getEncodedLength reports.
      out.writeNumber( this.id, ID__WIDTH );

   }


   public final int getEncodedLength ()
   {

      return BYTES;

   }


   public static ClientCertificateType readFrom ( SSLDataInputStream in )
      throws IOException
   {

      // Wraps the code it reads without checking it against the seven known codes.
      return new ClientCertificateType( in.readNumber( ID__WIDTH ) );

   }


   public String toString ()
   {

      // Checks the seven known codes in turn; any other value, e.g. 7, yields UNKNOWN (7).
      if ( this.id == ID_RSA_SIGN )
         return "RSA_SIGN";

      else if ( this.id == ID_DSS_SIGN )
         return "DSS_SIGN";

      else if ( this.id == ID_RSA_FIXED_DH )
         return "RSA_FIXED_DH";

      else if ( this.id == ID_DSS_FIXED_DH )
         return "DSS_FIXED_DH";

      else if ( this.id == ID_RSA_EPHEMERAL_DH )
         return "RSA_EPHEMERAL_DH";

      else if ( this.id == ID_DSS_EPHEMERAL_DH )
         return "DSS_EPHEMERAL_DH";

      else if ( this.id == ID_FORTEZZA_KEA )
         return "FORTEZZA_KEA";

      else
         return "UNKNOWN (" + id + ")";
   }



   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------


   /* The number of bytes required to hold the encoded ClientCertificateType */
   private static final int BYTES = 1;

   /**
    * Set only by the constructor; no method here changes it.
    */
   private int id;


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   public ClientCertificateType ( int id )
   {

      // Stores the code with no range check; the ID__WIDTH bound reaches the value only when
      // writeTo hands both to writeNumber.
      this.id = id;

   }

}
