/*
 * Models the change-cipher-spec record body, a one-byte type value whose only recognised value is
 * 1. The shared CHANGE_CIPHER_SPEC constant holds that value. Because equals compares type alone,
 * a value parsed by readFrom compares equal to the constant.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class ChangeCipherSpec extends SSLContent
{
    public static final int TYPE_CHANGE_CIPHER_SPEC = 1;
    /**
     * This holds the largest value, 255, which both writeTo and readFrom pass as the field width
     * to get a single byte.
     */
    public static final int TYPE__WIDTH = (1 << 8) - 1; // 1 byte.

    public static final ChangeCipherSpec CHANGE_CIPHER_SPEC = new ChangeCipherSpec(TYPE_CHANGE_CIPHER_SPEC);

    private int type;

    public ChangeCipherSpec(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public final boolean equals(Object o) {
        return (o != null
            && o instanceof ChangeCipherSpec
            && ((ChangeCipherSpec)o).type == type);
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeNumber(type, TYPE__WIDTH);
    }

    public static ChangeCipherSpec readFrom(SSLDataInputStream in) throws IOException {
        int type = in.readNumber(TYPE__WIDTH);

        return new ChangeCipherSpec(type);
    }

    public String toString() {
        return new StringBuffer("ChangeCipherSpec (")
            .append(inEnglish(type))
            .append(")").toString();
    }

    /**
     * Any type other than 1 is rendered with its number; e.g. 7 gives "UNKNOWN (7)".
     */
    public static String inEnglish(int type) {
        if ( type == TYPE_CHANGE_CIPHER_SPEC )
            return "CHANGE_CIPHER_SPEC";
        else
            return new StringBuffer("UNKNOWN (").append(type).append(")").toString();
    }

//------------------------------------
// SSLContent methods
//------------------------------------

    public final ContentType getContentType() {
        return ContentType.CHANGE_CIPHER_SPEC;
    }
}
