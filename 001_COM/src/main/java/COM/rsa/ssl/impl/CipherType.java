/*
 * Models the two cipher kinds as shared instances holding an int id: 0 for STREAM and 1 for BLOCK.
 * Equality compares only that id. The protected constructor and getID restrict creating instances
 * and reading the id to the package and subclasses.
 */
package COM.rsa.ssl.impl;

public class CipherType
{


   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------

   protected static final int ID_STREAM                  = 0;
   protected static final int ID_BLOCK                   = 1;

   /**
    * Both instances are built once, here. Because equals compares ids, a new CipherType(1) created
    * in a subclass still equals BLOCK.
    */
   public static final CipherType STREAM  = new CipherType( ID_STREAM );
   public static final CipherType BLOCK   = new CipherType( ID_BLOCK  );

   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------


   protected final int getID()
   {

      return this.id;
   }


   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public boolean equals ( Object obj )
   {

      // Two objects match only when both are CipherTypes with the same id; null or an object of
      // another type gives false.
      return ( obj != null && obj instanceof CipherType &&
               this.id == ((CipherType)obj).id )
                ? true
                : false;

   }


   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------


   private int id;


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   protected CipherType ( final int id )
   {

      this.id = id;

   }

}
