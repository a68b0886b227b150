package com.dordanor.keystore;

/**
 * Thrown when a keystore is not initialized or an entry cannot be set.
 */
public class KeyStoreException extends java.lang.Exception {

public KeyStoreException() {
	super();
}

public KeyStoreException(String s) {
	super(s);
}
}
