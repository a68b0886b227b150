/*
 * Models an SSL alert record body as a level paired with a description, always serialised and
 * parsed in that fixed order. readFrom is the mirror of writeTo, so a value written by one is
 * rebuilt field for field by the other, and getContentType tags the result as ALERT content.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class Alert extends SSLContent
{
    private AlertLevel level;
    private AlertDescription description;

    public Alert(AlertLevel level, AlertDescription description)
    {
        this.level = level;
        this.description = description;
    }

    public final AlertLevel getLevel() {
        return level;
    }

    public final AlertDescription getDescription() {
        return description;
    }

    /**
     * Level must come before description, because readFrom consumes the two structs in exactly
     * this order.
     */
    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeStruct(level);
        out.writeStruct(description);
    }

    public static Alert readFrom(SSLDataInputStream in) throws IOException {
        AlertLevel level = AlertLevel.readFrom(in);
        AlertDescription description = AlertDescription.readFrom(in);

        return new Alert(level, description);
    }

    public String toString() {
        return new StringBuffer("Alert [level=").append(level)
            .append(", description=").append(description)
            .append("]").toString();
    }

    public final ContentType getContentType() {
        return ContentType.ALERT;
    }
}
