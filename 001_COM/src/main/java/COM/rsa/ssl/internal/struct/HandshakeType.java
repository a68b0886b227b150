/*
 * Names the one-byte type of an SSL/TLS handshake message and moves it on and off the wire.
 * Constants give each known type a number and a shared instance; writeTo and readFrom pass the
 * same maximum, 255, so both sides use a single byte. A value read back is a new object, so it
 * matches a constant only through equals, which compares the number alone.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
<pre>
   enum {
       hello_request(0), client_hello(1), server_hello(2),
       certificate(11), server_key_exchange (12),
       certificate_request(13), server_hello_done(14),
       certificate_verify(15), client_key_exchange(16),
       finished(20), (255)
   } HandshakeType;
</pre>
*/
public class HandshakeType extends SSLStruct
{
    public static final int ID_HELLO_REQUEST       = 0;
    public static final int ID_CLIENT_HELLO        = 1;
    public static final int ID_SERVER_HELLO        = 2;
    public static final int ID_CERTIFICATE         = 11;
    public static final int ID_SERVER_KEY_EXCHANGE = 12;
    public static final int ID_CERTIFICATE_REQUEST = 13;
    public static final int ID_SERVER_HELLO_DONE   = 14;
    public static final int ID_CERTIFICATE_VERIFY  = 15;
    public static final int ID_CLIENT_KEY_EXCHANGE = 16;
    public static final int ID_FINISHED            = 20;

    /**
     * Not an id but the largest id, given to writeNumber and readNumber; at 255 it selects the
     * 1-byte form.
     */
    public static final int ID__WIDTH = (1 << 8) - 1; // 1 byte.

    /**
     * Shared instances for sending; a decoded type is never one of these objects, so compare with
     * equals or getID, not ==.
     */
    public static final HandshakeType HELLO_REQUEST = new HandshakeType(ID_HELLO_REQUEST);
    public static final HandshakeType CLIENT_HELLO = new HandshakeType(ID_CLIENT_HELLO);
    public static final HandshakeType SERVER_HELLO = new HandshakeType(ID_SERVER_HELLO);
    public static final HandshakeType CERTIFICATE = new HandshakeType(ID_CERTIFICATE);
    public static final HandshakeType SERVER_KEY_EXCHANGE = new HandshakeType(ID_SERVER_KEY_EXCHANGE);
    public static final HandshakeType CERTIFICATE_REQUEST = new HandshakeType(ID_CERTIFICATE_REQUEST);
    public static final HandshakeType SERVER_HELLO_DONE = new HandshakeType(ID_SERVER_HELLO_DONE);
    public static final HandshakeType CERTIFICATE_VERIFY = new HandshakeType(ID_CERTIFICATE_VERIFY);
    public static final HandshakeType CLIENT_KEY_EXCHANGE = new HandshakeType(ID_CLIENT_KEY_EXCHANGE);
    public static final HandshakeType FINISHED = new HandshakeType(ID_FINISHED);

    private int id;

    /**
     * Any int is accepted; when written, only the low byte is kept, so 256 would go out as 0.
     */
    public HandshakeType(int id) {
        this.id = id;
    }

    public final int getID() {
        return id;
    }

    /**
     * Two instances with the same number are equal, so readFrom's result for byte 1 equals
     * CLIENT_HELLO.
     */
    public final boolean equals(Object o) {
        return (o != null
            && o instanceof HandshakeType
            && ((HandshakeType)o).id == id);
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeNumber(id, ID__WIDTH);
    }

    /**
     * Unknown numbers are accepted too and kept as they are; the caller decides whether a type is
     * allowed at this point in the handshake.
     */
    public static HandshakeType readFrom(SSLDataInputStream in) throws IOException {
        int id = in.readNumber(ID__WIDTH);
        return new HandshakeType(id);
    }

    public String toString() {
        switch (id) {
        case ID_HELLO_REQUEST:       return "HELLO_REQUEST";
        case ID_CLIENT_HELLO:        return "CLIENT_HELLO";
        case ID_SERVER_HELLO:        return "SERVER_HELLO";
        case ID_CERTIFICATE:         return "CERTIFICATE";
        case ID_SERVER_KEY_EXCHANGE: return "SERVER_KEY_EXCHANGE";
        case ID_CERTIFICATE_REQUEST: return "CERTIFICATE_REQUEST";
        case ID_SERVER_HELLO_DONE:   return "SERVER_HELLO_DONE";
        case ID_CERTIFICATE_VERIFY:  return "CERTIFICATE_VERIFY";
        case ID_CLIENT_KEY_EXCHANGE: return "CLIENT_KEY_EXCHANGE";
        case ID_FINISHED:            return "FINISHED";
        // An unlisted number such as 99 prints as "UNKNOWN (99)".
        default: return new StringBuffer("UNKNOWN (").append(id).append(")").toString();
        }
    }
}
