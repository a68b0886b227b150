/*
 * Carries one Signature as the certificate-verify handshake message, writing it out as a single
 * struct and tagging itself CERTIFICATE_VERIFY.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class CertificateVerify extends HandshakeMsg
{
    private Signature signature;

    public CertificateVerify(Signature signature) {
        this.signature = signature;
    }

    public final Signature getSignature() {
        return signature;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeStruct(signature);
    }

//------------------------------------
// HandshakeMsg methods
//------------------------------------

    public final HandshakeType getHandshakeType() {
        return HandshakeType.CERTIFICATE_VERIFY;
    }
}
