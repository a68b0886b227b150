/*
 * Defines the alert descriptions an SSL peer can send or receive. Each known alert has a numeric
 * ID constant and a shared instance built from that ID, and the ID is the value carried in an
 * alert message. Instances are compared by ID alone, so an object decoded by readFrom equals the
 * matching shared constant even though it is a separate object. writeTo and readFrom are the two
 * directions of the wire form. toString maps each known ID back to its constant name and falls
 * back to the raw number for any ID not listed.
 */
package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * This class type-safely enumerates the known SSL alert messages which can be sent or received.
 */
public class AlertDescription
extends SSLStruct 
{
    /**
     * These IDs are the values written to and read from the stream. Each ID must stay distinct,
     * because equals, hashCode and toString tell descriptions apart by ID alone.
     */
    public static final int ID_CLOSE_NOTIFY            =   0;
    public static final int ID_UNEXPECTED_MESSAGE      =  10;
    public static final int ID_BAD_RECORD_MAC          =  20;
    public static final int ID_DECOMPRESSION_FAILURE   =  30;
    public static final int ID_HANDSHAKE_FAILURE       =  40;
    public static final int ID_NO_CERTIFICATE          =  41;
    public static final int ID_BAD_CERTIFICATE         =  42;
    public static final int ID_UNSUPPORTED_CERTIFICATE =  43;
    public static final int ID_CERTIFICATE_REVOKED     =  44;
    public static final int ID_CERTIFICATE_EXPIRED     =  45;
    public static final int ID_CERTIFICATE_UNKNOWN     =  46;
    public static final int ID_ILLEGAL_PARAMETER       =  47;
    /**
     * IDs 21 and 22 are declared after 47 although they fall between 20 and 30 numerically. Order
     * does not matter, because every lookup in toString is an exact equality test.
     */
    public static final int ID_DECRYPTION_FAILED       =  21;
    public static final int ID_RECORD_OVERFLOW         =  22;
    public static final int ID_UNKNOWN_CA              =  48;
    public static final int ID_ACCESS_DENIED           =  49;
    public static final int ID_DECODE_ERROR            =  50;
    public static final int ID_DECRYPT_ERROR           =  51;
    public static final int ID_EXPORT_RESTRICTION      =  60;
    public static final int ID_PROTOCOL_VERSION        =  70;
    public static final int ID_INSUFFICIENT_SECURITY   =  71;
    public static final int ID_INTERNAL_ERROR          =  80;
    public static final int ID_USER_CANCELED           =  90;
    public static final int ID_NO_RENEGOTIATION        = 100;
    /**
     * ID__WIDTH has no matching instance. It is the bound that writeTo passes to writeNumber, and
     * 255 is also the largest value readUint8 can return in readFrom.
     */
    public static final int ID__WIDTH                  = 255;
    
    
    /**
     * Each shared instance wraps one of the IDs above. Code elsewhere passes these constants when
     * raising an alert, as GZIPCompression does with DECOMPRESSION_FAILURE.
     */
    public static final AlertDescription CLOSE_NOTIFY            =
        new AlertDescription(ID_CLOSE_NOTIFY);

    public static final AlertDescription UNEXPECTED_MESSAGE      =
        new AlertDescription(ID_UNEXPECTED_MESSAGE);
        
    public static final AlertDescription BAD_RECORD_MAC          =
        new AlertDescription(ID_BAD_RECORD_MAC);
        
    public static final AlertDescription DECOMPRESSION_FAILURE   =
        new AlertDescription(ID_DECOMPRESSION_FAILURE);

    public static final AlertDescription HANDSHAKE_FAILURE       =
        new AlertDescription(ID_HANDSHAKE_FAILURE);
        
    public static final AlertDescription NO_CERTIFICATE          =
        new AlertDescription(ID_NO_CERTIFICATE);
        
    public static final AlertDescription BAD_CERTIFICATE         =
        new AlertDescription(ID_BAD_CERTIFICATE);
        
    public static final AlertDescription UNSUPPORTED_CERTIFICATE =
        new AlertDescription(ID_UNSUPPORTED_CERTIFICATE);

    public static final AlertDescription CERTIFICATE_REVOKED     =
        new AlertDescription(ID_CERTIFICATE_REVOKED);
        
    public static final AlertDescription CERTIFICATE_EXPIRED     =
        new AlertDescription(ID_CERTIFICATE_EXPIRED);
        
    public static final AlertDescription CERTIFICATE_UNKNOWN     =
        new AlertDescription(ID_CERTIFICATE_UNKNOWN);

    public static final AlertDescription ILLEGAL_PARAMETER       =
        new AlertDescription(ID_ILLEGAL_PARAMETER);

    public static final AlertDescription DECRYPTION_FAILED       =
        new AlertDescription(ID_DECRYPTION_FAILED);

    public static final AlertDescription RECORD_OVERFLOW         =
        new AlertDescription(ID_RECORD_OVERFLOW);

    public static final AlertDescription UNKNOWN_CA              =
        new AlertDescription(ID_UNKNOWN_CA);

    public static final AlertDescription ACCESS_DENIED           =
        new AlertDescription(ID_ACCESS_DENIED);

    public static final AlertDescription DECODE_ERROR            =
        new AlertDescription(ID_DECODE_ERROR);

    public static final AlertDescription DECRYPT_ERROR           =
        new AlertDescription(ID_DECRYPT_ERROR);

    public static final AlertDescription EXPORT_RESTRICTION      =
        new AlertDescription(ID_EXPORT_RESTRICTION);

    public static final AlertDescription PROTOCOL_VERSION        =
        new AlertDescription(ID_PROTOCOL_VERSION);

    public static final AlertDescription INSUFFICIENT_SECURITY   =
        new AlertDescription(ID_INSUFFICIENT_SECURITY);

    public static final AlertDescription INTERNAL_ERROR          =
        new AlertDescription(ID_INTERNAL_ERROR);

    public static final AlertDescription USER_CANCELED           =
        new AlertDescription(ID_USER_CANCELED);

    public static final AlertDescription NO_RENEGOTIATION        =
        new AlertDescription(ID_NO_RENEGOTIATION);


    /**
     * The ID is assigned only in the constructor, and no method here changes it afterwards.
     */
    private int id;
    
    
    /**
     * The constructor is protected, so subclasses can build descriptions for IDs not listed here.
     * Such instances still compare equal to any other description with the same ID.
     */
    protected AlertDescription(int id)
    {
        this.id = id;
        
    }


    /**
     * Gets the <code>AlertDescription</code> ID. 
     *
     * @return The <code>AlertDescription</code> ID.
     */
    public final int getID() 
    {
        return this.id;
        
    }

    
    /**
     * Determines if a given object is equal to this <code>AlertDescription</code>.
     *
     * @param obj Object compared to.
     * @return <code>true</code> if the given object is equal to ths {@link
     * AlertDescription}, else <code>false</code>.
     */
    public final boolean equals(Object obj) 
    {
        // Equality depends only on the ID and not on identity. A description read from the stream
        // therefore matches the shared constant with equals, but not with ==.
        return (obj != null) && (obj instanceof AlertDescription) && (((AlertDescription)obj).id == this.id);
        
    }
    

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     *
     * @return The <code>AlertDescription</code> ID.
     */
    public final int hashCode()
    {
        // Returning the ID keeps hashCode consistent with equals: two descriptions with the same
        // ID land in the same hash bucket.
        return this.id;
        
    }


    /**
     * Serialises this <code>AlertDescription</code> to an output stream.
     *
     * @param out <code>SSLDataOutputStream</code> to which this object should be serialised.
     * @exception IOException if error occurs during serialisation
     */
    public final void writeTo(SSLDataOutputStream out)
    throws IOException
    {
        // The ID is written with ID__WIDTH as its bound, so every value from 0 to 255 fits the
        // field.
        out.writeNumber(this.id, ID__WIDTH);
        
    }


    /**
     * Constructs an {@link AlertDescription} from the current stream.  If not enough data is
     * available on the <code>in</code> stream, construction blocks or exception is thrown.
     *
     * @param in <code>SSLDataInputStream</code> from which to read the serialised <code>AlertDescription</code>
     * @return Constructed occurrence of a valid AlertDescription
     * @exception IOException if error occurs during construction
     */
    static public AlertDescription readFrom(SSLDataInputStream in) 
    throws IOException
    {
         // readFrom builds a new instance for every byte read, including IDs with no constant. An
         // unknown byte such as 7 yields a description whose toString is "UNKNOWN (7)" rather than
         // an exception.
         return new AlertDescription(in.readUint8());
         
    }


    /**
     * Returns the string representation of this <code>AlertDescription</code> in a "human readable" form.
     *
     * @return String representation of this <code>AlertDescription</code>.
     */
    public String toString() 
    {
        // Each branch compares the ID with one constant and returns that constant's name. For
        // example, ID 30 returns "DECOMPRESSION_FAILURE" and ID 100 returns "NO_RENEGOTIATION".
        if (this.id == ID_CLOSE_NOTIFY) {
            return "CLOSE_NOTIFY";
            
        }
        
        else if (this.id == ID_UNEXPECTED_MESSAGE) {
            return "UNEXPECTED_MESSAGE";
            
        }
        
        else if (this.id == ID_BAD_RECORD_MAC) {
            return "BAD_RECORD_MAC";
            
        }
        
        else if (this.id == ID_DECOMPRESSION_FAILURE) {
            return "DECOMPRESSION_FAILURE";
            
        }
        
        else if (this.id == ID_HANDSHAKE_FAILURE) {
            return "HANDSHAKE_FAILURE";
            
        }
        
        else if (this.id == ID_NO_CERTIFICATE) {
            return "NO_CERTIFICATE";
            
        }
        
        else if (this.id == ID_BAD_CERTIFICATE) {
            return "BAD_CERTIFICATE";
            
        }
        
        else if (this.id == ID_UNSUPPORTED_CERTIFICATE) {
            return "UNSUPPORTED_CERTIFICATE";
            
        }
        
        else if (this.id == ID_CERTIFICATE_REVOKED) {
            return "CERTIFICATE_REVOKED";
            
        }
        
        else if (this.id == ID_CERTIFICATE_EXPIRED) {
            return "CERTIFICATE_EXPIRED";
            
        }
        
        else if (this.id == ID_CERTIFICATE_UNKNOWN) {
            return "CERTIFICATE_UNKNOWN";
            
        }
        
        else if (this.id == ID_ILLEGAL_PARAMETER) {
            return "ILLEGAL_PARAMETER";
            
        }
        
        else if (this.id == ID_DECRYPTION_FAILED) {
            return "DECRYPTION_FAILED";
            
        }
        
        else if (this.id == ID_RECORD_OVERFLOW) {
            return "RECORD_OVERFLOW";
            
        }
        
        else if (this.id == ID_UNKNOWN_CA) {
            return "UNKNOWN_CA";
            
        }
        
        else if (this.id == ID_ACCESS_DENIED) {
            return "ACCESS_DENIED";
            
        }
        
        else if (this.id == ID_DECODE_ERROR) {
            return "DECODE_ERROR";
            
        }
        
        else if (this.id == ID_DECRYPT_ERROR) {
            return "DECRYPT_ERROR";
            
        }
        
        else if (this.id == ID_EXPORT_RESTRICTION) {
            return "EXPORT_RESTRICTION";
            
        }
        
        else if (this.id == ID_PROTOCOL_VERSION) {
            return "PROTOCOL_VERSION";
            
        }
        
        else if (this.id == ID_INSUFFICIENT_SECURITY) {
            return "INSUFFICIENT_SECURITY";
            
        }
        
        else if (this.id == ID_INTERNAL_ERROR) {
            return "INTERNAL_ERROR";
            
        }
        
        else if (this.id == ID_USER_CANCELED) {
            return "USER_CANCELED";
            
        }
        
        else if (this.id == ID_NO_RENEGOTIATION) {
            return "NO_RENEGOTIATION";
            
        }
        
        else {
            // Any ID without a named constant ends here, so ID__WIDTH itself prints as "UNKNOWN
            // (255)".
            return (new StringBuffer("UNKNOWN (")).append(this.id).append(")").toString();
            
        }
        
    }
    
}
