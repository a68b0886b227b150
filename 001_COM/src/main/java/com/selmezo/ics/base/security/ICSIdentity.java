package com.selmezo.ics.base.security;

import java.io.Serializable;

/**
 * Groups a name and version with an optional certificate, private key and public key. Any of the
 * three may be null.
 */
public class ICSIdentity
    implements Serializable
{

    protected String		name;
    protected int		version;

    protected ICSCertificate	cert;
    protected ICSPrivateKey	privateKey;
    protected ICSPublicKey	publicKey;

    /**
       Default ctor
     */
    public ICSIdentity()
    {
                
        name = null;
        // The default version is 2, the same value ICSClient passes when it builds identities.
        version = 2;

        cert = null;
        privateKey = null;
        publicKey = null;

    }

    /**
       ctor with just a certificate
       @param name name of this Identity
       @param cert the ICSCertificate to use
       @param version version of the Identity
     */
    public ICSIdentity(String name, ICSCertificate cert, int version)
    {

        this.name = null;
        this.cert = null;
        this.privateKey = null;
        this.publicKey = null;

        this.name = name;
        this.cert = cert;
        this.version = version;

    }

    /**
       ctor with just a certificate and a private key 
       @param name name of this Identity
       @param cert the ICSCertificate to use
       @param key the ICSPrivateKey to use
       @param version version of the Identity
     */
    public ICSIdentity(String name, ICSCertificate cert, ICSPrivateKey key,
                       int version)
    {

        this.name = null;
        this.cert = null;
        this.privateKey = null;
        this.publicKey = null;

        this.name = name;
        this.cert = cert;
        this.privateKey = key;
        this.version = version;

    }

    /**
       ctor with a full ICSIdentity reference
       @param name name of this Identity
       @param cert the ICSCertificate to use
       @param key the ICSPrivateKey to use
       @param pub the ICSPublicKey to use       
       @param version the version of the Identity    
     */
    public ICSIdentity(String name, ICSCertificate cert, ICSPrivateKey key,
                       ICSPublicKey pub, int version)
    {

        this.name = null;
        this.cert = null;
        this.privateKey = null;
        this.publicKey = null;

        this.name = name;
        this.cert = cert;
        this.privateKey = key;
        this.publicKey = pub;
        this.version = version;

    }

    /**
       ctor with a full ICSPublicKey reference
       @param name name of this Identity
       @param pub the ICSPublicKey to use       
       @param version the version of the Identity    
     */
    public ICSIdentity(String name, ICSPublicKey pub, int version)
    {

        // This form leaves the certificate null.
        this.name = null;
        this.cert = null;
        this.privateKey = null;
        this.publicKey = null;

        this.name = name;
        this.publicKey = pub;
        this.version = version;

    }

    /**
       ctor with a full ICSPublicKey and ICSPrivateKey reference
       @param name name of this Identity
       @param pub the ICSPublicKey to use  
       @param key the ICSPrivateKey to use        
       @param version the version of the Identity    
     */
    public ICSIdentity(String name, ICSPublicKey pub, ICSPrivateKey key, int version)
    {
        this.name = null;
        this.cert = null;
        this.privateKey = null;
        this.publicKey = null;

        this.name = name;
        this.publicKey = pub;
        this.privateKey = key;
        this.version = version;
    }

    /**
       equals 
       @param ident the other Identity to be compared
       @return true if same, false if not
     */
    public boolean equals(ICSIdentity ident)
    {
        if (ident == null)
            return false;

        // Throws NullPointerException when this identity's name is null. The version is never
        // compared, so identities that differ only in version are equal.
        if (!this.name.equals(ident.getName()))
            return false;

        // For each part, two nulls match. A part present on one side only means not equal.
        // Otherwise the part's own equals decides, and that compares data by reference.
        if (this.cert != null) {
            if (!this.cert.equals(ident.getCertificate()))
                return false;
        }
        /* Identity does not have a certificate and neither may passed in ICSIdentity... */
        else if (ident.getCertificate() != null)
            return false;
                
        if (this.privateKey != null) {
            if (!this.privateKey.equals(ident.getPrivateKey()))
                return false;
        }
        /* Identity does not have a private key and neither may passed in ICSIdentity  */
        else if (ident.getPrivateKey() != null )
            return false;

        if (this.publicKey != null) {
            if (!this.publicKey.equals(ident.getPublicKey()))
                return false;
        }
        /* Identity does not have a public key and neither may passed in ICSIdentity  */
        else if (ident.getPublicKey() != null )
            return false;

        return true;
    }

    /**
       getCertificate 
       @return ICSCertificate 
     */
    public ICSCertificate getCertificate()
    {
        return this.cert;
    }

    /**
       getName 
       @return the name or designation of this identity
     */
    public String getName()
    {
        return this.name;
    }

    /**
       getPrivateKey 
       @return the private key of this identity
     */
    public ICSPrivateKey getPrivateKey()
    {
        return this.privateKey;
    }

    /**
       getPublicKey 
       @return the public key of this identity
     */
    public ICSPublicKey getPublicKey()
    {
        return this.publicKey;
    }

    /**
       getVersion 
       @return the version number of the Identity
     */
    public int getVersion()
    {
        return this.version;
    }

    /**
       setCertificate 
       @param cert new Identity's certificate
     */
    public void setCertificate(ICSCertificate cert)
    {
        this.cert = cert;
    }

    /**
       setName 
       @param str new Identity's name
     */
    public void setName(String str)
    {
        this.name = str;
    }

    /**
       setPrivateKey 
       @param key new Private key
     */
    public void setPrivateKey(ICSPrivateKey key)
    {
        this.privateKey = key;
    }

    /**
       setPublicKey 
       @param key new Public key
     */
    public void setPublicKey(ICSPublicKey key)
    {
        this.publicKey = key;
    }

    /**
       setVersion 
       @param vers new Identity's version number
     */
    public void setVersion(int vers)
    {
        this.version = vers;
    }


    /**
     * toString
     */
    public String toString()
    {

        // Only the lengths of the key and certificate data are printed, never their bytes.
        // "<unknown>" is printed when there is no certificate; a certificate with a null serial
        // prints "null".
        String certSerialNum = "<unknown>";
        int certDataLength = 0;
        if (this.cert != null)
        {
            certSerialNum = this.cert.getSerialNumber();
            // Throws NullPointerException if the certificate holds no data array.
            certDataLength = this.cert.getData().length;
        }
        
        int privKeyDataLength = 0;
        int pubKeyDataLength = 0;
        if (this.publicKey != null)
            pubKeyDataLength = this.publicKey.getData().length;
        if (this.privateKey != null)
            privKeyDataLength = this.privateKey.getData().length;
        
        String buf =
            "{" +
            this.name +
            ",publickey=" +
            pubKeyDataLength +
            ",privatekey=" +
            privKeyDataLength +
            ",cert=" +
            certDataLength +
            ",serial=" +
            certSerialNum +
            ",version=" +
            this.version +
            "}";

        return buf;
    }
}
