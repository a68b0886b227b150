package COM.rsa.ssl.extra;

import COM.rsa.ssl.impl.Compression;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.SSLException;

/**
 * This class extends the compression method with support for GZIP.
 * This is not defined in the SSLv3 specification.
 * For the GZIP ID it provides GZIP compression; for any other ID it
 * reverts to the inherited method.  It defines the ID_GZIP value as 240.
 */
public class GZIPCompressionMethod
extends CompressionMethod
{
    static final int ID_GZIP = 240;
    
    
    public static final GZIPCompressionMethod GZIP =
        new GZIPCompressionMethod(ID_GZIP);

        
    public static final CompressionMethod[]
    COMPRESSION_METHODS_GZIP_OR_NULL = {
        GZIP,
        CompressionMethod.NULL
    };

    
    /**
     * Package-private, so other IDs can be created only within this package. Any ID other than
     * ID_GZIP behaves like the base CompressionMethod.
     */
    GZIPCompressionMethod(int id) {
        super(id);
    
    }


    public Compression getCompression()
    throws SSLException
    {
        // A new GZIPCompression is returned on every call, so callers never share one.
        if (getID() == ID_GZIP) {
            return new GZIPCompression();
            
        }

        else {
            return super.getCompression();
            
        }
        
    }   
             
             
    public String toString() 
    {
        if (getID() == ID_GZIP) {
            return "GZIP";
            
        }
        
        else {
            return super.toString();
            
        }
        
    }
      
}
