/*
 * Checked exception that carries only a caller-supplied message, which it passes unchanged to
 * Exception.
 */
package com.dordanor.smime;

public class FailedOperationException extends Exception {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    /**
     * Constructor with the error message.
     *
     */
    public FailedOperationException(String cause) {
	super(cause);
    }

}
