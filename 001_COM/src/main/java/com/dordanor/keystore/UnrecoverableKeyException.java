/*
 * Checked exception raised when a stored private key cannot be read back, and by KeyStore.getKey
 * for non-key entries.
 */
package com.dordanor.keystore;

public class UnrecoverableKeyException extends java.lang.Exception {

public UnrecoverableKeyException() {
	super();
}

public UnrecoverableKeyException(String s) {
	super(s);
}
}
