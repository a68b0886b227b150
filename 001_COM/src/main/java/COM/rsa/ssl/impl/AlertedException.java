package COM.rsa.ssl.impl;

/**
 * A specialised <code>AlertException</code> carrying an alert level and
 * description.
 * 
 * @see AlertException
 */
public class AlertedException
extends AlertException
{

    /**
     * Unlike AlertException, no constructor here takes a cause, so none can be passed at
     * construction.
     */
    public AlertedException(AlertLevel alertLevel, AlertDescription alertDescription)
    {
        super(alertLevel, alertDescription);
        
    }
    

    public AlertedException(String reason, AlertLevel alertLevel, AlertDescription alertDescription) 
    {
        super(reason, alertLevel, alertDescription);
        
    }

   
}
