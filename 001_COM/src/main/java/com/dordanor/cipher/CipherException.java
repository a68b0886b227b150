package com.dordanor.cipher;

/** Base exception class for any Cipher-related exceptions
 */
public class CipherException extends Exception {
    
    /**
     * Carries only a message; callers can tell failures apart only by text, such as block-size or
     * IV errors.
     */
    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";
    
    //-----------------------------------------------------------------[ CipherException ]----
    
    public CipherException(String what){super(what);}
    
    //-----------------------------------------------------------------[ CipherException ]----
    
} // CipherException
