package com.dordanor.keystore;

/**
 * Thrown when an entry type is unknown or an operation needs KEY_ENTRY.
 */
public class InvalidEntryTypeException extends java.lang.Exception {

    public InvalidEntryTypeException() {
        super();
    }

    public InvalidEntryTypeException(String s) {
        super(s);
    }
}
