package com.selmezo.ics.base.security;

import java.io.Serializable;

/**
 * Holds the raw certificate bytes, the issuer bytes and the serial number. The arrays are stored
 * by reference, and any field may be null.
 */
public class ICSCertificate
    implements Serializable
{
        
    protected byte []	cert;
    protected byte []	issuerName;
    protected String	serialNumber;

    /** 
       ctor
       @param cert byte array containing certificate
       @param serialNumber serial number for certificate in string form
       @param issuerName byte array containing issuer of certificate
     */
    public ICSCertificate(byte [] cert, String serialNumber, byte [] issuerName)
    {

        this.cert = null;
        this.issuerName = null;
        this.serialNumber = null;

        this.cert = cert;
        this.issuerName = issuerName;
        this.serialNumber = serialNumber;
            
    }
    /**
       equals
       @param cert certificate that may be equal to the calling object
       @return true if the same, false if not
     */
    public boolean equals(ICSCertificate cert)
    {
        // This overloads Object.equals rather than overriding it, so hash tables and collections
        // still compare by identity.
        if (cert == null)
            return false;

        // Each field is compared by reference, not content, so two certificates read separately
        // from identical bytes are not equal. Two nulls match.
        if (this.cert == cert.getData() &&
            this.issuerName == cert.getIssuerName() &&
            this.serialNumber == cert.getSerialNumber())
            return true;
        else 
            return false;
    }


    /**
       getData
       @return the bytes holding the certificate
     */
    public byte [] getData()
    {
            
        return this.cert;
            

    }
    /**
       getIssuerName
       @return the bytes representing the name of the certificate's issuer
     */
    public byte [] getIssuerName()
    {
            
        return this.issuerName;
                

    }
    /**
       getSerialNumber
       @return string representing the certificate's serial number
     */
    public String getSerialNumber()
    {
            
        return this.serialNumber;
                

    }
    
}
