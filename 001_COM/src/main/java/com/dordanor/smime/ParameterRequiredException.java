package com.dordanor.smime;

public class ParameterRequiredException extends Exception
{
    private static final String cp =  "JKIX, copyright, 1998, XETI";
    
    /**
     * A public constructor for the exception  
     */
    public ParameterRequiredException(String msg)
    {
        super(msg);
    }
}
