/*
 * Wraps an application-data record body as one byte array: readFrom takes the remaining input as
 * the payload, and getContentType marks it APPLICATION_DATA.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class ApplicationData extends SSLContent
{
    private byte[] applicationData;

    public ApplicationData(byte[] applicationData)
    {
        this.applicationData = applicationData;
    }

    public final byte[] getApplicationData() {
        return applicationData;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeOpaque(applicationData);
    }

    public static ApplicationData readFrom(SSLDataInputStream in) throws IOException {
        // The size comes from in.available(), so the payload's extent is set by what the stream
        // still holds, not by a length read from the data itself.
        byte[] data = in.readOpaque(in.available());

        return new ApplicationData(data);
    }

    public String toString() {
        return new StringBuffer("ApplicatioNData (").append(applicationData.length)
            .append(" bytes)\n").toString();
    }

    public final ContentType getContentType() {
        return ContentType.APPLICATION_DATA;
    }
}
