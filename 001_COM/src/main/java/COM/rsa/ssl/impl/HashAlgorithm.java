/*
 * Describes a hash algorithm by an int id and answers size queries and engine lookups for it.
 * getHashSize and getPaddingSize know ids 0, 1 and 2, but getHash and both getHMAC overloads build
 * engines only for id 0, returning NullHash and NullHMAC; for any other id they throw
 * SSLException. NULL is the only public instance, and any other id needs the protected
 * constructor. Since equals compares ids, it is what ties such an instance to a constant.
 */
package COM.rsa.ssl.impl;

import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.ssl.internal.NullHMAC;
import COM.rsa.ssl.internal.NullHash;

/**
 * Hash algorithms.
 */
public class HashAlgorithm

{


   //------------------------------------------------------------------------
   // Public members
   //------------------------------------------------------------------------


/**
 * Returns the size in bytes of hashes used with this hash algorithm.
 */

   public int
   getHashSize ()

      throws SSLException

   {

      // Digest lengths in bytes: 0 for NULL, 16 for MD5 and 20 for SHA; any other id throws
      // SSLException.
      switch ( this.id ) {

         case ID_NULL :

              return 0;


         case ID_MD5 :

              return 16;


         case ID_SHA :

              return 20;


         default :

              throw new SSLException(
                 "Unknown hash algorithm (" + this + ")." );

      }

   } // getHashSize


/**
 * Returns the size in bytes of data padding used with this hash algorithm.
 */

   public int
   getPaddingSize ()

      throws SSLException

   {

      // MD5 and SHA differ, at 48 and 40 bytes, so callers must ask per algorithm rather than
      // assume one value; NULL needs no padding.
      switch ( this.id ) {

         case ID_NULL :

              return 0;


         case ID_MD5 :

              return 48;


         case ID_SHA :

              return 40;


         default :

              throw new SSLException(
                 "Unknown hash algorithm (" + this + ")." );

      }

   } // getPaddingSize


/**
 * Returns a <code>JHash</code> object for this algorithm.
 */

   public JHash
   getHash ()

             throws SSLException

   {

      // MD5 and SHA, although they have sizes above, also throw here; only id 0 yields an engine,
      // a new NullHash on each call.
      switch ( this.id ) {

         case ID_NULL :

              return new NullHash();

         default :

              throw new SSLException(
                 "Unsupported hash algorithm (" + this + ")." );

      }

   } // getHash


/**
 * Returns a <code>JHMAC</code> object for this algorithm.
 */

    public JHMAC
    getHMAC (JSAFE_SecretKey key)

        throws SSLException

    {

        // The key is not read for id 0; a new NullHMAC is returned whatever key is passed.
        switch ( this.id ) {

            case ID_NULL :

                return new NullHMAC();

            default :

                throw new SSLException(
                    "Unsupported hmac algorithm (" + this + ")." );

        }

    } // getHMAC



    public JHMAC
    getHMAC (byte[] key)

        throws SSLException

    {

        // Behaves like the JSAFE_SecretKey overload but takes raw key bytes; both overloads accept
        // id 0 and no other.
        switch ( this.id ) {

            case ID_NULL :

                return new NullHMAC();

            default :

                throw new SSLException(
                    "Unsupported hmac algorithm (" + this + ")." );

        }

    } // getHMAC





   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public final boolean equals ( final Object obj )
   {

      return (    obj != null
               && obj instanceof HashAlgorithm
               && this.id == ((HashAlgorithm)obj).id ) ? true : false;

   }


   public String toString ()
   {

      // Known ids print NULL, MD5 or SHA, and any other id prints UNKNOWN, e.g. id 3 prints
      // UNKNOWN (3). This text is what the exception messages above embed.
      if ( this.id == ID_NULL )
         return "NULL";

      else if ( this.id == ID_MD5 )
         return "MD5";

      else if ( this.id == ID_SHA )
         return "SHA";

      else
         return "UNKNOWN (" + id + ")";

   }


   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------

   protected static final int ID_NULL                               = 0;
   protected static final int ID_MD5                                = 1;
   protected static final int ID_SHA                                = 2;


   /**
    * The only public instance; the MD5 and SHA ids have no shared constant here.
    */
   public static final HashAlgorithm NULL = new HashAlgorithm( ID_NULL );

   protected final int getID()
   {

      return this.id;
   }


   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------


   private int id;


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   protected HashAlgorithm ( int id )
   {

      this.id = id;

   }

}
