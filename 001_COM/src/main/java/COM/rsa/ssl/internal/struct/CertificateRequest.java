/*
 * Represents a request for a client certificate: a list of acceptable certificate types, then a
 * list of distinguished names of acceptable authorities. Each list is written as a length-prefixed
 * vector whose prefix width follows from its maximum, 255 bytes for types and 65535 for
 * authorities. readFrom parses the two vectors in that order, element by element. It then passes
 * both arrays through the constructor, which rejects either list when it is null or when its
 * encoded size falls outside its bounds.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ClientCertificateType;
import COM.rsa.ssl.impl.DistinguishedName;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;
import java.util.Vector;

public class CertificateRequest extends HandshakeMsg
{
    public static final int MIN_CERTIFICATE_TYPES_BYTES = 1;
    public static final int MAX_CERTIFICATE_TYPES_BYTES = (1 << 8) - 1;

    /**
     * The authorities list needs at least 3 encoded bytes, unlike the 1-byte minimum for the types
     * list.
     */
    public static final int MIN_CERTIFICATE_AUTHORITIES_BYTES = 3;
    public static final int MAX_CERTIFICATE_AUTHORITIES_BYTES = (1 << 16) - 1;

    private ClientCertificateType[] certificateTypes;
    private DistinguishedName[] certificateAuthorities;

    public CertificateRequest(ClientCertificateType[] certificateTypes, DistinguishedName[] certificateAuthorities)
        throws SSLArgumentException
    {
        if (certificateTypes == null || getEncodedLength(certificateTypes) < MIN_CERTIFICATE_TYPES_BYTES || getEncodedLength(certificateTypes) > MAX_CERTIFICATE_TYPES_BYTES)
            throw new SSLArgumentException("Invalid certificate types length.");

        if (certificateAuthorities == null || getEncodedLength(certificateAuthorities) < MIN_CERTIFICATE_AUTHORITIES_BYTES || getEncodedLength(certificateAuthorities) > MAX_CERTIFICATE_AUTHORITIES_BYTES)
            throw new SSLArgumentException("Invalid certificate authorities length.");

        this.certificateTypes = certificateTypes;
        this.certificateAuthorities = certificateAuthorities;
    }

    public final ClientCertificateType[] getCertificateTypes() {
        return certificateTypes;
    }

    public final DistinguishedName[] getCertificateAuthorities() {
        return certificateAuthorities;
    }

    /**
     * Types must be written before authorities, matching the order readFrom parses them in.
     */
    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeVariable(certificateTypes, MAX_CERTIFICATE_TYPES_BYTES);
        out.writeVariable(certificateAuthorities, MAX_CERTIFICATE_AUTHORITIES_BYTES);
    }

    public static CertificateRequest readFrom(SSLDataInputStream in) throws IOException {
        // Read the payload length.
        int payloadEncodedLen = in.readNumber(MAX_CERTIFICATE_TYPES_BYTES);

        // parse the payload.
        int cumulativeLen = 0;
        Vector list = new Vector();
        // Each certificate type counts as one byte here, so the loop reads exactly as many types
        // as the declared length; e.g. a declared length of 3 yields three ClientCertificateType
        // values.
        while ( cumulativeLen < payloadEncodedLen )
        {
            ClientCertificateType cct = ClientCertificateType.readFrom(in);
            cumulativeLen += 1;
            list.addElement(cct);
        }

        if ( cumulativeLen > payloadEncodedLen )
            throw new SSLException("Invalid certificate-type list.");

        ClientCertificateType[] types = new ClientCertificateType[list.size()];
        for (int i=0; i<types.length; i++)
            types[i] = (ClientCertificateType) list.elementAt(i);

        // Read the payload length.
        payloadEncodedLen = in.readNumber(MAX_CERTIFICATE_AUTHORITIES_BYTES);

        // parse the payload.
        cumulativeLen = 0;
        list = new Vector();
        // Unlike the types, each name's size comes from its own getEncodedLength, so the running
        // total can jump past the declared length; that overrun is caught by the check below.
        while ( cumulativeLen < payloadEncodedLen )
        {
            DistinguishedName name = DistinguishedName.readFrom(in);
            cumulativeLen += name.getEncodedLength();
            list.addElement(name);
        }

        if ( cumulativeLen > payloadEncodedLen )
            throw new SSLException("Invalid certificate-authority list.");

        DistinguishedName[] authorities = new DistinguishedName[list.size()];
        for (int i=0; i<authorities.length; i++)
            authorities[i] = (DistinguishedName) list.elementAt(i);

        // The constructor re-validates both lists, so a vector whose encoded size breaks the
        // bounds surfaces as SSLArgumentException rather than SSLException.
        return new CertificateRequest(types, authorities);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("CertificateRequest [certificateTypes={");

        for (int i=0; i<certificateTypes.length; i++)
            sb.append((i > 0)?", ":"").append(certificateTypes[i]);
        sb.append("}, certificateAuthorities={");
        for (int i=0; i<certificateAuthorities.length; i++)
            sb.append((i > 0)?", ":"").append(certificateAuthorities[i]);
        sb.append("}]");

        return sb.toString();
    }

//------------------------------------
// HandshakeMsg methods
//------------------------------------

    public final HandshakeType getHandshakeType() {
        return HandshakeType.CERTIFICATE_REQUEST;
    }
}
