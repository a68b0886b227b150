package COM.rsa.ssl.impl;

/**
 * This interface provides the callback method used to handle authentication of a 
 * server's public key certificate or a client's certificate.
 * 
 */
public interface CertificateEventHandler
{
    /**
     * Handles the authentication of ASN1 certificates.
     *
     * @param asn1Certs The ASN1 certificates to handle.
     * 
     * @param authType The authentication type.
     * 
     * @return If the certs checked out.
     */
    boolean handleCertificateEvent(ASN1Cert[] asn1Certs, String authType);
    
}
