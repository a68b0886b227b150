package COM.rsa.ssl.impl;

/**
 * An <code>SSLException</code> that carries the level and description
 * of an SSL alert.
 */
public class AlertException
extends SSLException 
{

    private AlertLevel alertLevel;

    private AlertDescription alertDescription;


    /**
     * Creates a new <code>AlertException</code> instance.
     *
     * @param alertLevel The level of the alert
     * @param alertDescription The reason for the alert.
     */
    public AlertException(AlertLevel alertLevel, AlertDescription alertDescription)
    {
        // No reason is passed up, so the message prefix is whatever the superclass gives when
        // built without one.
        this.alertLevel = alertLevel;
        
        this.alertDescription = alertDescription;
        
    }


    /**
     * Creates a new <code>AlertException</code> instance.
     *
     * @param reason The reason for the exception.
     * @param alertLevel The level of the alert
     * @param alertDescription The reason for the alert.
     */
    public AlertException(String reason, AlertLevel alertLevel, AlertDescription alertDescription)
    {
        super(reason);

        this.alertLevel = alertLevel;
        
        this.alertDescription = alertDescription;
        
    }


    /**
     * Creates a new <code>AlertException</code> instance.
     *
     * @param reason The reason for the exception.
     * @param alertLevel The level of the alert
     * @param alertDescription The reason for the alert.
     * @param cause An exception that caused this exception.
     */
    public AlertException(String reason, AlertLevel alertLevel, AlertDescription alertDescription, Throwable cause)
    {
        // The cause is handed to SSLException, so the underlying failure stays reachable; an
        // example is the IOException from GZIP decompression.
        super(reason, cause);

        this.alertLevel = alertLevel;
        
        this.alertDescription = alertDescription;
        
    }
    

    /**
     * Gets the <code>AlertLevel</code>.
     *
     * @return the <code>AlertLevel</code>.
     */
    public AlertLevel getLevel() 
    {
        return  this.alertLevel;
        
    }

    
    /**
     * Gets the <code>AlertDescription</code>.
     *
     * @return the <code>AlertDescription</code>.
     */
    public AlertDescription getDescription() 
    {
        return this.alertDescription ;
        
    }


    /**
     * Returns the <code>String</code> representation of this
     * <code>AlertException</code>.
     *
     * @return the <code>String</code> representation of this
     * <code>AlertException</code>.
     */
    public String getMessage() 
    {
        // Appends level and description after the superclass message; for example, a fatal
        // decompression failure ends with "[alertLevel=FATAL,
        // alertDescription=DECOMPRESSION_FAILURE]". A null level or description prints as "null".
        return new StringBuffer().append(super.getMessage()).
            append(" [alertLevel=").append(this.alertLevel).
            append(", alertDescription=").append(this.alertDescription).
            append("]").toString();
            
    }
    
}
