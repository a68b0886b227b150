/*
 * Wraps the one-byte record content-type code as an object, with shared constants for each named
 * code and equality by numeric value, so a type read by readFrom compares equal to the matching
 * constant. writeTo and readFrom both use the one-byte width given by ID__WIDTH. readFrom accepts
 * any value in that range, named or not.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
<pre>
   enum {
       change_cipher_spec(20), alert(21), handshake(22),
       application_data(23), (255)
   } ContentType;

   struct {
       ContentType type;
       ProtocolVersion version;
       uint16 length;
       opaque fragment[SSLPlaintext.length];
   } SSLPlaintext;
</pre>
*/
public class ContentType extends SSLStruct
{
    public static final int ID_CHANGE_CIPHER_SPEC = 20;
    public static final int ID_ALERT              = 21;
    public static final int ID_HANDSHAKE          = 22;
    /**
     * This code, 128, has no entry in the enum listed above; HANDSHAKEv2 is its shared instance.
     */
    public static final int ID_HANDSHAKE_v2       = 128;
    public static final int ID_APPLICATION_DATA   = 23;

    public static final int ID__WIDTH = (1 << 8) - 1; // 1 byte.

    public static final ContentType CHANGE_CIPHER_SPEC = new ContentType(ID_CHANGE_CIPHER_SPEC);
    public static final ContentType ALERT = new ContentType(ID_ALERT);
    public static final ContentType HANDSHAKE = new ContentType(ID_HANDSHAKE);
    public static final ContentType HANDSHAKEv2 = new ContentType(ID_HANDSHAKE_v2);
    public static final ContentType APPLICATION_DATA = new ContentType(ID_APPLICATION_DATA);

    private int id;

    public ContentType(int id) {
        this.id = id;
    }

    public final int getID() {
        return id;
    }

    public final boolean equals(Object o) {
        return (o != null
            && o instanceof ContentType
            && ((ContentType)o).id == id);
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeNumber(id, ID__WIDTH);
    }

    /**
     * The ID is not checked against the named codes, so an unknown code comes back as a new
     * ContentType whose getID reports the raw value.
     */
    public static ContentType readFrom(SSLDataInputStream in) throws IOException {
        int id = in.readNumber(ID__WIDTH);
        return new ContentType(id);
    }
}
