/*
 * Represents a yes/no export flag as two shared instances, TRUE and FALSE, which
 * CipherSuite.getIsExportable returns. The stored int is 0 for TRUE and 1 for FALSE, so it must
 * not be read as a C-style boolean; compare instances with equals instead.
 */
package COM.rsa.ssl.impl;

public class IsExportable

{

   //------------------------------------------------------------------------
   // Protected members
   //------------------------------------------------------------------------


   protected static final int ID_TRUE                  = 0;
   protected static final int ID_FALSE                 = 1;


   public static final IsExportable TRUE  = new IsExportable( ID_TRUE  );
   public static final IsExportable FALSE = new IsExportable( ID_FALSE );


   //------------------------------------------------------------------------
   // Object methods
   //------------------------------------------------------------------------


   public boolean equals ( Object obj )
   {

     // Compares the stored flag, so any instance built with ID_TRUE through the protected
     // constructor equals TRUE.
     return ( obj != null && obj instanceof IsExportable &&
              this.exportable == ((IsExportable)obj).exportable )
                ? true
                : false;

   }


   //------------------------------------------------------------------------
   // Private members
   //------------------------------------------------------------------------


   private int exportable;


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   protected IsExportable ( int exportable )
   {

      this.exportable = exportable;

   }

}
