/*
 * Checked exception that carries only a caller-supplied message, which it passes unchanged to
 * Exception.
 */
package com.dordanor.smime;

public class ConfigurationException extends Exception {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    /**
     * Constructor with the error message.
     *
     */
    public ConfigurationException(String cause) {
	super(cause);
    }
}
