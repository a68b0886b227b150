/*
 * Checked exception that carries an optional detail message.
 */
package com.dordanor.keystore;

public class UnknownSourceException extends java.lang.Exception
{
    public UnknownSourceException()
    {
        super();
    }

    public UnknownSourceException(String s)
    {
        super(s);
    }
}
