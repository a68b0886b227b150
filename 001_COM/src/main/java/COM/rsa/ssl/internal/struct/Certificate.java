/*
 * Holds a certificate handshake message as an array of ASN1Cert entries whose total encoded size
 * must lie between 1 and 2^24-1 bytes. The constructor enforces that bound, and writeTo emits the
 * list with a length prefix sized for that maximum. readFrom reverses this by reading the declared
 * length and then pulling certificates until their encoded lengths add up to it. Because readFrom
 * ends by calling the constructor, a parsed list is held to the same bound as one built directly.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ASN1Cert;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;
import java.util.Vector;

public class Certificate extends HandshakeMsg
{
    public static final int MIN_CERTIFICATE_LIST_BYTES = 1;
    public static final int MAX_CERTIFICATE_LIST_BYTES = (1 << 24) - 1;

    private ASN1Cert[] certificateList;

    public Certificate(ASN1Cert[] certificateList) throws SSLArgumentException
    {
        // A null array is rejected before getEncodedLength is called, and the encoded size is
        // checked against each bound separately.
        if (certificateList == null || getEncodedLength(certificateList) < MIN_CERTIFICATE_LIST_BYTES || getEncodedLength(certificateList) > MAX_CERTIFICATE_LIST_BYTES)
            throw new SSLArgumentException("Invalid certificate list length.");

        this.certificateList = certificateList;
    }

    public final ASN1Cert[] getCertificateList() {
        return certificateList;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeVariable(certificateList, MAX_CERTIFICATE_LIST_BYTES);
    }

    public static Certificate readFrom(SSLDataInputStream in) throws IOException {
        // Read the payload length.
        int payloadEncodedLen = in.readNumber(MAX_CERTIFICATE_LIST_BYTES);

        // parse the payload.
        int cumulativeLen = 0;
        Vector list = new Vector();
        // The loop stops once the running total reaches or passes the declared length, and a
        // certificate that ends past it trips the check below; e.g. declared 1000 with
        // certificates of 600 and 500 bytes gives 1100 > 1000 and raises SSLException.
        while ( cumulativeLen < payloadEncodedLen )
        {
            ASN1Cert cert = ASN1Cert.readFrom(in);
            cumulativeLen += cert.getEncodedLength();
            list.addElement(cert);
        }

        if ( cumulativeLen > payloadEncodedLen )
            throw new SSLException("Invalid certificate list.");

        ASN1Cert[] array = new ASN1Cert[list.size()];
        for (int i=0; i<array.length; i++)
            array[i] = (ASN1Cert) list.elementAt(i);

        return new Certificate(array);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Certificate { ");
        for (int i=0; i<certificateList.length; i++)
            sb.append((i > 0)?", ":"").append(certificateList[i]);
        sb.append(" }");

        return sb.toString();
    }

//------------------------------------
// HandshakeMsg methods
//------------------------------------

    public final HandshakeType getHandshakeType() {
        return HandshakeType.CERTIFICATE;
    }
}
