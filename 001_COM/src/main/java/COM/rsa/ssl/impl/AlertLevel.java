package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * This class type-safely enumerates the known SSL alert levels which can be sent or received.
 */
public class AlertLevel 
extends SSLStruct 
{

    /**
     * Only 1 and 2 have names in toString. Any other value prints as UNKNOWN.
     */
    protected static final int ID_WARNING = 1;
    protected static final int ID_FATAL   = 2;
    /**
     * Upper bound passed to writeNumber, which keeps the level to one byte to match readUint8 in
     * readFrom.
     */
    protected static final int ID__WIDTH  = 255;


    /**
     * Shared constants. Compare them with equals, because readFrom returns fresh instances rather
     * than these.
     */
    public static final AlertLevel WARNING = new AlertLevel(ID_WARNING);
    public static final AlertLevel FATAL   = new AlertLevel(ID_FATAL);


    private int id;

    
    protected AlertLevel(int id) 
    {
        this.id = id;
        
    }


    /**
     * Gets the alert level ID. 
     *
     * @return The alert level ID.
     */
    public final int getID() 
    {
        return this.id;
        
    }

    
    /**
     * Determines if a given object is equal to this <code>AlertLevel</code>.
     *
     * @param obj Object to compare to
     * @return <code>true</code> iff the given object is equal to ths {@link
     * AlertLevel}, else <code>false</code>.
     */
    public final boolean equals(Object obj) 
    {
        // Compares IDs only, so a level read from the stream equals WARNING or FATAL when its byte
        // is 1 or 2.
        return (obj != null) && (obj instanceof AlertLevel) && (((AlertLevel)obj).id == this.id);
        
    }
    

    /**
     * Serialises this <code>AlertLevel</code> to an output stream.
     *
     * @param out <code>SSLDataOutputStream</code> to which this object should be serialised.
     * @exception IOException In case of I/O problems.
     */
    public final void writeTo(SSLDataOutputStream out)
    throws IOException
    {
        out.writeNumber(this.id, ID__WIDTH);
        
    }


    /**
     * Constructs an {@link AlertLevel} from the current stream.  If not enough data is available on the
     * <code>in</code> stream, construction blocks or exception is thrown.
     *
     * @param in <code>SSLDataInputStream</code> from which to read the serialised <code>AlertLevel</code>
     * @return Constructed occurrence of a valid AlertLevel
     * @exception IOException In case of I/O problems.
     */
    static public AlertLevel readFrom(SSLDataInputStream in) 
    throws IOException
    {
         // Any byte from 0 to 255 is accepted; for example, 7 yields a level that prints as
         // "UNKNOWN (7)".
         return new AlertLevel(in.readUint8());
         
    }


    /**
     * Returns the string representation of this <code>AlertLevel</code> in a "human readable"
     * form.
     *
     * @return String representation of this <code>AlertLevel</code>.
     */
    public String toString() 
    {
        if (this.id == ID_WARNING) {
            return "WARNING";
            
        }
        
        else if (this.id == ID_FATAL) {
            return "FATAL";
            
        }

        return new StringBuffer("UNKNOWN (").append(id).append(")").toString();
        
    }
    
}
