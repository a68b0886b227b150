/*
 * Checked exception with an optional message; PKCS12KeyStore.store raises it when PFX encoding
 * fails.
 */
package com.dordanor.keystore;

public class CertificateException extends java.lang.Exception {

public CertificateException() {
	super();
}

public CertificateException(String s) {
	super(s);
}
}
