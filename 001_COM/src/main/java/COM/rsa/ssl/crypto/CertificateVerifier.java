package COM.rsa.ssl.crypto;

import COM.rsa.cert.X509Certificate;
import COM.rsa.ssl.impl.SSLException;

//************************************************************************
//**
//**  CertificateVerifier.java
//**
//**  Interface for validating X.509 certificates.
//************************************************************************

/**
 * Certificate verifier. 
 * <P>
 * This is a user-implemented interface that validates a X509 certificate.
 * Implementations of the interface can choose to validate
 * certificates based on CA signatures, certificate usage, or other
 * algorithms.
 */
public interface CertificateVerifier
{
  /**
   *  Verifies that an X.509 certificate is valid. 
   *
   *  @param cert    X.509 certificate to verify.
   *
   *  @exception SSLException if the certificate is not valid.
   */
  public void verify(X509Certificate cert)
    throws SSLException;
}
