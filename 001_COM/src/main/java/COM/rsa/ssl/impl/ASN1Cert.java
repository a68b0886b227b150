package COM.rsa.ssl.impl;

import COM.rsa.cert.CertificateException;
import COM.rsa.cert.KeyUsage;
import COM.rsa.cert.X509Certificate;
import COM.rsa.cert.X509V3Extensions;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * A class to represent a serialized ASN1 X.509 certificate.  This can be used
 * in a server certificate handler or other contexts where a direct
 * reference to the <code>X509Certificate</code> is not desired.
 */
public class ASN1Cert
extends SSLStruct 
{

    /**
     * Width in bytes of the length prefix. 0xFFFFFF, the largest allowed length, is the largest
     * value three bytes can hold.
     */
    private static final int BYTES = 3;

    /**
     * The minimum valid length of an ASN.1 cert.
     */
    public static final int MIN_ASN1_CERT_BYTES = 1;
    
    
    /**
     * The maximum valid length of an ASN.1 cert.
     */
    public static final int MAX_ASN1_CERT_BYTES = 0xFFFFFF;
    

    /**
     * Once constructed, this is never null and is 1 to 0xFFFFFF bytes long.
     */
    private byte[] cert;


    /**
     * Creates an instance of the object.  Throws <code>
     * SSLArgumentException</code> if the size of the DER encoded
     * certificate <code>cert</code> does not lie within the range
     * defined by {@link #MIN_ASN1_CERT_BYTES} and {@link ASN1Cert#MAX_ASN1_CERT_BYTES}.
     *
     * @param cert a serialized ASN1 X.509 certificate
     *
     * @exception SSLArgumentException if <code>cert</code> has an invalid length.
     */
    public ASN1Cert(byte[] cert)
    throws SSLArgumentException
    {
        if ((cert == null)
        ||  (cert.length < MIN_ASN1_CERT_BYTES)
        ||  (cert.length > MAX_ASN1_CERT_BYTES)) {
            throw new SSLArgumentException("Invalid ASN1 certificate length.");
            
        }

        // The array is kept, not copied, and getCert hands out the same array, so later changes by
        // the caller show through.
        this.cert = cert;
        
    }


    /**
     * Gets the actual serialized X.509 certificate.
     *
     * @return the serialized certificate set
     */
    public final byte[] getCert() 
    {
        return cert;
        
    }

    
    /**
     * Serialises this cert to an output stream.
     *
     * @param out <code>SSLDataOutputStream</code> to which the cert
     * gets serialised.
     * @exception IOException if error occurs serialising cert
     */
    public final void writeTo(SSLDataOutputStream out)
    throws IOException
    {
        out.writeVariable(cert, MAX_ASN1_CERT_BYTES);        
        
    }


    /**
     * Constructs a cert from the current stream.  If not enough data are
     * available on the <code>in</code> stream construction blocks or
     * throws exception.
     *
     * @param in <code>SSLDataInputStream</code> from which to read the
     * serialised cert.
     * @return Constructed cert
     * @exception IOException if error occurs constructing cert
     */
    public static ASN1Cert readFrom(SSLDataInputStream in)
    throws IOException
    {
        byte[] cert = in.readVariable(MAX_ASN1_CERT_BYTES);
        
        // A zero-length field read from the stream is refused here by the constructor's length
        // check.
        return new ASN1Cert(cert);
        
    }

    
    /**
     * Returns the length of this object in the form it would appear
     * in an SSL message.
     *
     * @return Length of string.
     */
    public final int getEncodedLength() 
    {
        // Three length bytes plus the DER body; for example, a 1000-byte cert encodes to 1003
        // bytes.
        return (BYTES + cert.length);
        
    }


    /**
     * Returns the <code>ASN1Cert</code> object as a string, showing the
     * length.  Note that it does not convert the cert to a string. 
     *
     * @return Constructed string.
     */
    public String toString() 
    {
        return (new StringBuffer("ASN1Cert (")).append(cert.length).
            append(" bytes)").toString();
            
    }

    
    /**
     * Helper function to determine if this cert can be used solely for signing
     * server key messages.
     *
     * @return <code>true</code> if the certificate can be used solely
     * for signing server keys, else <code>false</code>
     */
    public boolean isServerKeySigningOnly()
    {   
        // Every failure path answers false: no extensions, no key usage extension, or a
        // certificate that does not parse.
        try {
            X509Certificate x509cert =
                new X509Certificate(cert, 0, 0);

            KeyUsage usageExt;

            Object obj = null;

            X509V3Extensions extensions = x509cert.getExtensions();

            if (extensions == null) {
                return false;

            }

            // extension type 2 is the key usage extension
            usageExt =
                (KeyUsage)(extensions.getExtensionByType(2));
            
            if (usageExt == null) {
                return false;
                
            }
            
            // True only when the usage value is the top bit, the next bit, or both. Any other bit
            // set, alone or combined with these, gives false.
            switch (usageExt.getKeyUsage()) {
            
                case 0x80000000:
                case           0x40000000:
                case (0x80000000 | 0x40000000):
                    return true;

                default:
                    return false;
                    
            }

        }

        catch (CertificateException ce) {
            return false;

        }

    }
}
