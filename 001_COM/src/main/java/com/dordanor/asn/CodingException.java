/*
 * Checked exception thrown when BER input is malformed, such as a missing tag or an oversized
 * length.
 */
package com.dordanor.asn;

public class CodingException extends java.lang.Exception {

    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";

    public CodingException() { super(); }
    public CodingException(String str) { super(str); }

} // CodingException
