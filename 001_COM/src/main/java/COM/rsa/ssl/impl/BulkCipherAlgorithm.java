package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.NullBulkCipher;

/**
 * This class type-safely enumerates the known bulk cipher algorithms which can be negotiated.
 */
public class BulkCipherAlgorithm 
{

    /**
     * These IDs are the switch keys in every getter below. An ID missing from a switch makes that
     * getter throw SSLException.
     */
    protected static final int ID_NULL         =   0;
    protected static final int ID_RC4_40       =   1;
    protected static final int ID_RC4_128      =   2;
    protected static final int ID_RC2_CBC_40   =   3;
    protected static final int ID_IDEA_CBC     =   4;
    protected static final int ID_DES40_CBC    =   5;
    protected static final int ID_DES_CBC      =   6;
    protected static final int ID_3DES_EDE_CBC =   7;
    protected static final int ID_FORTEZZA_CBC =   8;

    
    /**
     * Only NULL is exposed as a constant. Other IDs need a subclass that uses the protected
     * constructor.
     */
    public static final BulkCipherAlgorithm NULL 
                                       = new BulkCipherAlgorithm(ID_NULL);
    

    private int id;
    
    

    protected BulkCipherAlgorithm(int id) 
    {
        this.id = id;
        
    }



    protected final int getID() 
    {
        return this.id;
        
    }


    /**
     * Gets the cipher type.
     * 
     * @return the cipher type.
     *
     * @exception SSLException if an error occurs.
     */    
    public CipherType getCipherType()
    throws SSLException 
    {
        // Only the CBC algorithms are BLOCK; NULL and the RC4 variants are STREAM.
        switch(this.id) 
        {
        case ID_NULL:
            return CipherType.STREAM;

        case ID_RC4_40:
            return CipherType.STREAM;
            
        case ID_RC4_128:
            return CipherType.STREAM;

        case ID_RC2_CBC_40:
            return CipherType.BLOCK;

        case ID_IDEA_CBC:
            return CipherType.BLOCK;
            
        case ID_DES40_CBC:
            return CipherType.BLOCK;
            
        case ID_DES_CBC:
            return CipherType.BLOCK;

        case ID_3DES_EDE_CBC:  
            return CipherType.BLOCK;
            
        case ID_FORTEZZA_CBC:
            return CipherType.BLOCK;

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }
    

    /**
     * Gets the length in bytes of the Write_Key(s).   For non-exportable
     * ciphers, this is the full key length.
     *
     * @return the length in bytes of the Write_Key(s).
     *
     * @exception SSLException if an error occurs.
     */
    public int getKeyMaterial()
    throws SSLException 
    {
        // Bytes of secret key material per write key. The 40-bit algorithms carry 5 bytes, since 5
        // × 8 = 40 bits. FORTEZZA gives 0.
        switch(this.id) 
        {
        case ID_NULL:
            return 0;

        case ID_RC4_40:
            return 5;
            
        case ID_RC4_128:
            return 16;

        case ID_RC2_CBC_40:
            return 5;

        case ID_IDEA_CBC:
            return 16;
            
        case ID_DES40_CBC:
            return 5;
            
        case ID_DES_CBC:
            return 8;

        case ID_3DES_EDE_CBC:       
            return 24;
            
        case ID_FORTEZZA_CBC:
            return 0;

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }
    

    /**
     * Gets the length in bytes of the Write_Key (s) used for this CipherSuite
     * for exportable ciphers.
     *
     * @return the length in bytes of the Write_Key (s) used for this
     * CipherSuite for exportable ciphers.
     *
     * @exception SSLException if an error occurs.
     */
    public int getExpKeyMaterial()
    throws SSLException 
    {
        // Key length after export expansion: the 5 secret bytes of RC4_40 and RC2_CBC_40 become
        // 16, and those of DES40_CBC become 8. The other algorithms repeat getKeyMaterial, except
        // FORTEZZA.
        switch(this.id) 
        {
        case ID_NULL:
            return 0;

        case ID_RC4_40:
            return 16;
            
        case ID_RC4_128:
            return 16;

        case ID_RC2_CBC_40:
            return 16;

        case ID_IDEA_CBC:
            return 16;
            
        case ID_DES40_CBC:
            return 8;
            
        case ID_DES_CBC:
            return 8;

        case ID_3DES_EDE_CBC:       
            return 24;
            
        case ID_FORTEZZA_CBC:
            return 12; // 8 byte SKIP Key + 4 byte Effective Key

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }    
    

    /**
     * Gets the length(in bits) of the portion of the key which is known
     * to the passive attacker.
     * 
     * @return the length(in bits) of the portion of the key which is known
     * to the passive attacker.
     *
     * @exception SSLException if an error occurs.
     */    
    public int getEffectiveKeyBits()
    throws SSLException 
    {
        // DES keys spend one bit per byte on parity, so 8 bytes give 56 bits and 24 bytes give
        // 168. FORTEZZA counts 12 × 8 = 96.
        switch(this.id) 
        {
        case ID_NULL:
            return 0;

        case ID_RC4_40:
            return 40;
            
        case ID_RC4_128:
            return 128;

        case ID_RC2_CBC_40:
            return 40;

        case ID_IDEA_CBC:
            return 128;
            
        case ID_DES40_CBC:
            return 40;
            
        case ID_DES_CBC:
            return 56;

        case ID_3DES_EDE_CBC:
            return 168;
            
        case ID_FORTEZZA_CBC:
            return 96;

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }


    /**
     * Gets the size of the Initialization Vector(IV).
     * 
     * @return The size of the Initialization Vector.
     *
     * @exception SSLException if an error occurs.
     */    
    public int getIVSize()
    throws SSLException 
    {
        // Stream algorithms take no IV, and the CBC algorithms take one 8-byte block. FORTEZZA is
        // the exception at 20, larger than its 8-byte block.
        switch(this.id) 
        {
        case ID_NULL:
            return 0;

        case ID_RC4_40:
            return 0;
            
        case ID_RC4_128:
            return 0;

        case ID_RC2_CBC_40:
            return 8;

        case ID_IDEA_CBC:
            return 8;
            
        case ID_DES40_CBC:
            return 8;
            
        case ID_DES_CBC:
            return 8;

        case ID_3DES_EDE_CBC:
            return 8;
            
        case ID_FORTEZZA_CBC:
            return 20; // FORTEZZA_IV_SIZE

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }
    
    
    /**
     * Gets the size of the blocks, if used.
     * 
     * @return The size of the blocks, if used.
     *
     * @exception SSLException if an error occurs.
     */    
    public int getBlockSize()
    throws SSLException 
    {
        // 0 marks the stream algorithms; every CBC algorithm returns 8.
        switch(this.id) 
        {
        case ID_NULL:
            return 0;

        case ID_RC4_40:
            return 0;
            
        case ID_RC4_128:
            return 0;

        case ID_RC2_CBC_40:
            return 8;

        case ID_IDEA_CBC:
            return 8;
            
        case ID_DES40_CBC:
            return 8;
            
        case ID_DES_CBC:
            return 8;

        case ID_3DES_EDE_CBC:
            return 8;
            
        case ID_FORTEZZA_CBC:
            return 8;

        default:
            throw new SSLException("Unknown cipher algorithm ("+this+").");

        }
        
    }
    

    /**
     * Gets the {@link BulkCipher} corresponding to this {@link
     * BulkCipherAlgorithm}.
     *
     * @param version The version of the SSL protocol under which the resultant
     * <code>BulkCipher</code> will be utilized.
     *
     * @return A <code>BulkCipher</code> that implements the {@link
     * BulkCipherAlgorithm} described by this object.  The instantiated
     * <code>BulkCipher</code> has no state such as keys or initialization
     * vectors.
     *
     * @exception SSLException if the {@link BulkCipherAlgorithm} is
     * not supported.
     */    
    public BulkCipher getBulkCipher(String version)
    throws SSLException 
    {
        // Only NULL yields a cipher. Every other ID, known or not, throws, and version is never
        // consulted.
        switch (this.id) 
        {
        case ID_NULL:
            return new NullBulkCipher();

        default:
            throw new SSLException("Unsupported bulk cipher algorithm ("+this+".)");

        }
        
    }


    /**
     * Determines if a given object is equal to this <code>BulkCipherAlgorithm</code>.
     *
     * @param obj Object to compare to
     * @return <code>true</code> if the given object is equal to ths {@link
     * BulkCipherAlgorithm}, else <code>false</code>.
     */
    public boolean equals(Object obj)
    {
        // Compares IDs only, so distinct instances with the same ID are equal.
        return (obj != null) && (obj instanceof BulkCipherAlgorithm) && (this.id == ((BulkCipherAlgorithm)obj).id);
        
    }
    
    
    /**
     * Returns the string representation of a valid bulk cipher algorithm in a "human readable" form.
     *
     * @return String representation of this <code>BulkCipherAlgorithm</code>.
     */
    public String toString() 
    {
        // Must cover the same IDs as the switches above, because their exception text is built
        // from this string.
        if (this.id == ID_NULL) {
            return "NULL";
            
        }

        else if (this.id == ID_RC4_40) {        
            return "RC4_40";
            
        }    	

        else if (this.id == ID_RC4_128) {
            return "RC4_128";
            
        }    
    
        else if (this.id == ID_RC2_CBC_40) {
            return "RC2_CBC_40";
            
        }    

        else if (this.id == ID_IDEA_CBC) {
            return "IDEA_CBC";
            
        }    
        
        else if (this.id == ID_DES40_CBC) {
            return "DES40_CBC";
            
        }
        
        else if (this.id == ID_DES_CBC) {
            return "DES_CBC";
            
        }
        
        else if (this.id == ID_3DES_EDE_CBC) {
            return "3DES_EDE_CBC";
            
        }        
        
        else if (this.id == ID_FORTEZZA_CBC) {
            return "FORTEZZA_CBC";
            
        }    
        
        else {
            return (new StringBuffer("UNKNOWN (")).append(this.id).append(")").toString();
            
        }
        
    }
}
