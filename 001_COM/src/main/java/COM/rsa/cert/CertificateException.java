package COM.rsa.cert;

/**
 * <p>CertificateException is thrown when a certificate or one of its
 * extensions cannot be decoded, encoded or verified.</p>
 *
 */

public class CertificateException extends Exception {

    /**
     * Creates a new CertificateException with the given string.
     *
     * @param s a string describing the exception.
     */
    public CertificateException(String s) {
        super(s);
    }
}
