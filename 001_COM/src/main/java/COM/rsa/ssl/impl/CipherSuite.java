/*
 * Wraps a numeric SSL cipher suite id and derives from it the suite's algorithms, export status,
 * wire form and display name. Each query method switches on the id field that the constructor
 * sets. Only SSL_NULL_WITH_NULL_NULL yields a hash and a bulk cipher. Key exchange and
 * exportability cover every id from 0x0000 through 0x001e and throw SSLException for any other.
 * writeTo, getEncodedLength and readFrom use a two-byte form, while readv2From builds an instance
 * from a three-byte value. equals and hashCode depend only on the id, so an instance decoded from
 * a stream matches the shared constants.
 */
package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

public class CipherSuite extends SSLStruct
{


   //------------------------------------------------------------------------
   // Public members
   //------------------------------------------------------------------------


   public final int getID()
   {

      // Returns the raw id as stored, e.g. 0x0004 for SSL_RSA_WITH_RC4_128_MD5, or a three-byte
      // value for a suite made by readv2From.
      return this.id;
   }


   /**
    * The hash and bulk cipher getters accept this same single id, so a true result means neither
    * of those two getters will throw for this suite.
    */
   public boolean isSupported ()
   {

// This method just tests for SSL_NULL_WITH_NULL_NULL.

      if ( id != ID_SSL_NULL_WITH_NULL_NULL)

        return false;

      else

        return true;
   }


   /**
    * Every id other than 0x0000 throws SSLException here, including listed ids such as 0x0004. The
    * message embeds toString, so an id of 0x001f reads "(UNKNOWN (0,31).)".
    */
   public HashAlgorithm
   getHashAlgorithm ()

        throws SSLException

   {

      switch ( this.id ) {

         case ID_SSL_NULL_WITH_NULL_NULL :

              return HashAlgorithm.NULL;

         default :

              throw new SSLException(
                 "Unsupported ciphersuite (" + this + ".)" );

      }

   } // getHashAlgorithm


   /**
    * Mirrors getHashAlgorithm: it returns BulkCipherAlgorithm.NULL for id 0x0000 and throws for
    * everything else, so the two getters accept exactly the same ids.
    */
   public BulkCipherAlgorithm
   getBulkCipherAlgorithm ()

        throws SSLException
   {

      switch ( this.id ) {

         case ID_SSL_NULL_WITH_NULL_NULL :

              return BulkCipherAlgorithm.NULL;

         default :

              throw new SSLException(
                 "Unsupported ciphersuite (" + this + ".)" );

      }

   } // getBulkCipherAlgorithm


   /**
    * Groups the ids by key exchange family. Unlike the hash and bulk getters, it answers for every
    * id from 0x0000 through 0x001e, so it can succeed where those two throw.
    */
   public KeyExchangeAlgorithm
   getKeyExchangeAlgorithm ()

          throws SSLException
   {

      switch ( this.id ) {

         case ID_SSL_NULL_WITH_NULL_NULL :

              return KeyExchangeAlgorithm.NULL;

         // Ids 0x0001 through 0x000a all map to RSA, whether or not their names say EXPORT.
         case ID_SSL_RSA_WITH_NULL_MD5 :
         case ID_SSL_RSA_WITH_NULL_SHA :
         case ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5 :
         case ID_SSL_RSA_WITH_RC4_128_MD5 :
         case ID_SSL_RSA_WITH_RC4_128_SHA :
         case ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 :
         case ID_SSL_RSA_WITH_IDEA_CBC_SHA :
         case ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA :

              return KeyExchangeAlgorithm.RSA;

         // Ids 0x000b through 0x0010 map to DIFFIE_HELLMAN, and the next run, 0x0011 through
         // 0x0016, maps to DIFFIE_HELLMAN_EPHEMERAL.
         case ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_DSS_WITH_DES_CBC_SHA :
         case ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA :

              return KeyExchangeAlgorithm.DIFFIE_HELLMAN;

         case ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DHE_DSS_WITH_DES_CBC_SHA :
         case ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DHE_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA :

              return KeyExchangeAlgorithm.DIFFIE_HELLMAN_EPHEMERAL;

         // Ids 0x0017 through 0x001b map to DIFFIE_HELLMAN_ANONYMOUS, and 0x001c through 0x001e
         // map to FORTEZZA_KEA.
         case ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 :
         case ID_SSL_DH_anon_WITH_RC4_128_MD5 :
         case ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_anon_WITH_DES_CBC_SHA :
         case ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA :

              return KeyExchangeAlgorithm.DIFFIE_HELLMAN_ANONYMOUS;

         case ID_SSL_FORTEZZA_KEA_WITH_NULL_SHA :
         case ID_SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA :
         case ID_SSL_FORTEZZA_KEA_WITH_RC4_128_SHA :

              return KeyExchangeAlgorithm.FORTEZZA_KEA;

         // Any id outside 0x0000 to 0x001e ends here, including three-byte values from readv2From
         // and ids at or above ID_PRIVATE_BASE.
         default :

              throw new SSLException( "Unknown cipher suite (" + this + ")." );

      }

   } // getKeyExchangeAlgorithm


   /**
    * Splits the same 31 ids into two groups and returns one of the two shared IsExportable
    * instances. Compare the result with equals against IsExportable.TRUE or IsExportable.FALSE.
    */
   public IsExportable
   getIsExportable ()

          throws SSLException

   {

      switch ( this.id ) {

         // The exportable group holds the null suite, the two RSA suites with NULL in their names,
         // and every suite whose name contains EXPORT. SSL_FORTEZZA_KEA_WITH_NULL_SHA, although it
         // also has NULL in its name, is in the non-exportable group below.
         case ID_SSL_NULL_WITH_NULL_NULL :
         case ID_SSL_RSA_WITH_NULL_MD5 :
         case ID_SSL_RSA_WITH_NULL_SHA :
         case ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5 :
         case ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 :
         case ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA :
         case ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 :
         case ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA :

              return IsExportable.TRUE;

         case ID_SSL_RSA_WITH_RC4_128_MD5 :
         case ID_SSL_RSA_WITH_RC4_128_SHA :
         case ID_SSL_RSA_WITH_IDEA_CBC_SHA :
         case ID_SSL_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DH_DSS_WITH_DES_CBC_SHA :
         case ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DH_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DHE_DSS_WITH_DES_CBC_SHA :
         case ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DHE_RSA_WITH_DES_CBC_SHA :
         case ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_DH_anon_WITH_RC4_128_MD5 :
         case ID_SSL_DH_anon_WITH_DES_CBC_SHA :
         case ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA :
         case ID_SSL_FORTEZZA_KEA_WITH_NULL_SHA :
         case ID_SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA :
         case ID_SSL_FORTEZZA_KEA_WITH_RC4_128_SHA :

              return IsExportable.FALSE;

         // Uses the same default as getKeyExchangeAlgorithm, so both methods reject exactly the
         // same ids.
         default :

              throw new SSLException( "Unknown cipher suite (" + this + ")." );

      }

   } // getIsExportable




   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public final boolean equals ( final Object obj )
   {

      // Compares only the id, so a suite decoded by readFrom with id 0 equals
      // SSL_NULL_WITH_NULL_NULL even though it is a separate object.
      return  ( obj != null && obj instanceof CipherSuite &&
                this.id == ((CipherSuite)obj).id ) ? true : false;

   }


   public final int hashCode ()
   {

      // Uses the same numeric id as equals.
      return this.id;

   }


   public final void writeTo ( final SSLDataOutputStream out )
      throws IOException
   {

      // Writes two bytes, which agrees with getEncodedLength, and readFrom reverses it with
      // readUint16. A suite built by readv2From also goes through this two-byte write.
      out.writeUint16( this.id );

   }


   /**
    * Returns a constant 2 whatever the id, so a list of suites takes the count times two bytes;
    * for example, 3 suites take 6 bytes.
    */
   public final int getEncodedLength ()
   {

      return BYTES;

   }


   public static CipherSuite readFrom ( SSLDataInputStream in )
      throws IOException
   {

      // Wraps the value without checking it against the known ids, so an unknown value fails only
      // later, when a getter is called.
      return new CipherSuite( in.readUint16() );

   }


   public static CipherSuite readv2From ( SSLDataInputStream in )
      throws IOException
   {

      // Reads three bytes, the same width as the protected _WITH_MD5 constants below such as
      // 0x010080. None of those values is handled by the getters or by toString.
      return new CipherSuite( in.readUint24() );

   }

   public String toString ()
   {

      // Tests the 31 known ids in order and returns the matching name. Any other id prints its
      // high part (id >> 8) and its low byte (id & 0xff) in decimal; for example, 0x0080 gives
      // UNKNOWN (0,128) and 0x010080 gives UNKNOWN (256,128).
      if ( this.id == ID_SSL_NULL_WITH_NULL_NULL )
         return "SSL_NULL_WITH_NULL_NULL";

      else if ( this.id == ID_SSL_RSA_WITH_NULL_MD5 )
         return "SSL_RSA_WITH_NULL_MD5";

      else if ( this.id == ID_SSL_RSA_WITH_NULL_SHA )
         return "SSL_RSA_WITH_NULL_SHA";

      else if ( this.id == ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5 )
         return "SSL_RSA_EXPORT_WITH_RC4_40_MD5";

      else if ( this.id == ID_SSL_RSA_WITH_RC4_128_MD5 )
         return "SSL_RSA_WITH_RC4_128_MD5";

      else if ( this.id == ID_SSL_RSA_WITH_RC4_128_SHA )
         return "SSL_RSA_WITH_RC4_128_SHA";

      else if ( this.id == ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 )
         return "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5";

      else if ( this.id == ID_SSL_RSA_WITH_IDEA_CBC_SHA )
         return "SSL_RSA_WITH_IDEA_CBC_SHA";

      else if ( this.id == ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_RSA_WITH_DES_CBC_SHA )
         return "SSL_RSA_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA )
         return "SSL_RSA_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_DH_DSS_WITH_DES_CBC_SHA )
         return "SSL_DH_DSS_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA )
         return "SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_DH_RSA_WITH_DES_CBC_SHA )
         return "SSL_DH_RSA_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA )
         return "SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_DSS_WITH_DES_CBC_SHA )
         return "SSL_DHE_DSS_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA )
         return "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_RSA_WITH_DES_CBC_SHA )
         return "SSL_DHE_RSA_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA )
         return "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 )
         return "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5";

      else if ( this.id == ID_SSL_DH_anon_WITH_RC4_128_MD5 )
         return "SSL_DH_anon_WITH_RC4_128_MD5";

      else if ( this.id == ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA )
         return "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA";

      else if ( this.id == ID_SSL_DH_anon_WITH_DES_CBC_SHA )
         return "SSL_DH_anon_WITH_DES_CBC_SHA";

      else if ( this.id == ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA )
         return "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA";

      else if ( this.id == ID_SSL_FORTEZZA_KEA_WITH_NULL_SHA )
         return "SSL_FORTEZZA_KEA_WITH_NULL_SHA";

      else if ( this.id == ID_SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA )
         return "SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA";

      else if ( this.id == ID_SSL_FORTEZZA_KEA_WITH_RC4_128_SHA )
         return "SSL_FORTEZZA_KEA_WITH_RC4_128_SHA";

      else
         return new StringBuffer()
                .append( "UNKNOWN (" ).append( this.id >> 8 ).append( "," )
                .append( this.id & 0xff ).append( ")" ).toString();
   }


   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------

   protected static final int ID_SSL_RC4_128_WITH_MD5              = 0x010080;
   /**
    * These three-byte ids, together with ID_SSL_RC4_128_WITH_MD5 just above, appear in no switch
    * and no toString branch. Each therefore prints as UNKNOWN and makes every getter throw
    * SSLException.
    */
   protected static final int ID_SSL_RC4_128_EXPORT40_WITH_MD5     = 0x020080;
   protected static final int ID_SSL_RC2_CBC_128_CBC_WITH_MD5      = 0x030080;
   protected static final int ID_SSL_RC2_CBC_128_CBC_EXPORT40_WITH_MD5
                                                                   = 0x040080;
   protected static final int ID_SSL_IDEA_128_CBC_WITH_MD5         = 0x050080;
   protected static final int ID_SSL_DES_64_CBC_WITH_MD5           = 0x060040;
   protected static final int ID_SSL_DES_192_EDE3_CBC_WITH_MD5     = 0x0700c0;

   /**
    * The two-byte ids 0x0000 through 0x001e are the only values that getKeyExchangeAlgorithm,
    * getIsExportable and toString recognise.
    */
   protected static final int ID_SSL_NULL_WITH_NULL_NULL              = 0x0000;
   protected static final int ID_SSL_RSA_WITH_NULL_MD5                = 0x0001;
   protected static final int ID_SSL_RSA_WITH_NULL_SHA                = 0x0002;
   protected static final int ID_SSL_RSA_EXPORT_WITH_RC4_40_MD5       = 0x0003;
   protected static final int ID_SSL_RSA_WITH_RC4_128_MD5             = 0x0004;
   protected static final int ID_SSL_RSA_WITH_RC4_128_SHA             = 0x0005;
   protected static final int ID_SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5   = 0x0006;
   protected static final int ID_SSL_RSA_WITH_IDEA_CBC_SHA            = 0x0007;
   protected static final int ID_SSL_RSA_EXPORT_WITH_DES40_CBC_SHA    = 0x0008;
   protected static final int ID_SSL_RSA_WITH_DES_CBC_SHA             = 0x0009;
   protected static final int ID_SSL_RSA_WITH_3DES_EDE_CBC_SHA        = 0x000a;
   protected static final int ID_SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA = 0x000b;
   protected static final int ID_SSL_DH_DSS_WITH_DES_CBC_SHA          = 0x000c;
   protected static final int ID_SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA     = 0x000d;
   protected static final int ID_SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA = 0x000e;
   protected static final int ID_SSL_DH_RSA_WITH_DES_CBC_SHA           = 0x000f;
   protected static final int ID_SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA     = 0x0010;
   protected static final int ID_SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = 0x0011;
   protected static final int ID_SSL_DHE_DSS_WITH_DES_CBC_SHA          = 0x0012;
   protected static final int ID_SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA     = 0x0013;
   protected static final int ID_SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = 0x0014;
   protected static final int ID_SSL_DHE_RSA_WITH_DES_CBC_SHA          = 0x0015;
   protected static final int ID_SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA    = 0x0016;
   protected static final int ID_SSL_DH_anon_EXPORT_WITH_RC4_40_MD5   = 0x0017;
   protected static final int ID_SSL_DH_anon_WITH_RC4_128_MD5         = 0x0018;
   protected static final int ID_SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA= 0x0019;
   protected static final int ID_SSL_DH_anon_WITH_DES_CBC_SHA         = 0x001a;
   protected static final int ID_SSL_DH_anon_WITH_3DES_EDE_CBC_SHA    = 0x001b;

   protected static final int ID_SSL_FORTEZZA_KEA_WITH_NULL_SHA          = 0x001c;
   protected static final int ID_SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA  = 0x001d;
   protected static final int ID_SSL_FORTEZZA_KEA_WITH_RC4_128_SHA       = 0x001e;

   /**
    * The methods treat ids from this base like any other unlisted id: 0xff01 prints as UNKNOWN
    * (255,1), and getKeyExchangeAlgorithm throws for it.
    */
   protected static final int ID_PRIVATE_BASE                  = 0xff00;

   /**
    * Shared instance for id 0x0000, the one suite for which the hash and bulk cipher getters
    * succeed.
    */
   public static final CipherSuite
                SSL_NULL_WITH_NULL_NULL  = new CipherSuite( ID_SSL_NULL_WITH_NULL_NULL );



   /**
    * Holds the very object that SSL_NULL_WITH_NULL_NULL refers to, not a copy, so equals and ==
    * both match it.
    */
   public static final CipherSuite[]
                CIPHER_SUITES_NULL_WITH_NULL =
                {
                   SSL_NULL_WITH_NULL_NULL
                };



   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------
  /* The number of bytes required to hold the encoded CipherSuite */
   private static final int BYTES = 2;

   /**
    * Assigned only in the constructor, and no method changes it afterwards, so the result of every
    * query depends on this value alone.
    */
   private int id;

   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   public CipherSuite ( int id )
   {

      // Stores any int without a range check, so whether an id is valid is decided only when a
      // getter such as getKeyExchangeAlgorithm runs.
      this.id = id;

   }

}
