package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
This structure conveys the client's Diffie-Hellman public value (Yc)
if it was not already included in the client's certificate.  The
encoding used for Yc is determined by the enumerated
PublicValueEncoding.  This structure is a variant of ServerDHParams.

<pre>
   struct {
       select (PublicValueEncoding) {
           case implicit: struct { };
           case explicit: opaque dh_Yc<1..2^16-1>;
       } dh_public;
   } ClientDiffieHellmanPublic;
</pre>
*/
public class ClientDiffieHellmanPublic extends KeyExchangeMsg
{
    public static final int MIN_DH_YC_BYTES = 1;
    public static final int MAX_DH_YC_BYTES = (1 << 16) - 1;

    private byte[] dhYc;
    private boolean implicit;

    public ClientDiffieHellmanPublic(byte[] dhYc) throws SSLArgumentException
    {
        if (dhYc == null || dhYc.length < MIN_DH_YC_BYTES || dhYc.length > MAX_DH_YC_BYTES)
            throw new SSLArgumentException("Invalid DH Yc length.");

        this.dhYc = dhYc;
        this.implicit = false;
    }

    public ClientDiffieHellmanPublic()
    {
        this.dhYc = new byte[0];
        this.implicit = true;
    }


    public final byte[] getDHYc() {
        return dhYc;
    }

    public final boolean isImplicit() {
        return implicit;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        if (implicit) {
            // When implicit, nothing is sent.
            return;
        } else {
            out.writeVariable(dhYc, MAX_DH_YC_BYTES);
        }
    }

    public static ClientDiffieHellmanPublic readFrom(SSLDataInputStream in, boolean implicit) throws IOException
    {
        if (implicit) {
            // When implicit, nothing is sent.
            return new ClientDiffieHellmanPublic();
        } else {
            byte[] dhYc = in.readVariable(MAX_DH_YC_BYTES);
            return new ClientDiffieHellmanPublic(dhYc);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ClientDiffieHellmanPublic [Yc=O(2^").append(8 * dhYc.length).append(")]");

        return sb.toString();
    }
}
