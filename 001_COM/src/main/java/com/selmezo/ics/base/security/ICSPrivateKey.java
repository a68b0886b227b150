package com.selmezo.ics.base.security;

import java.io.Serializable;

/**
 * Wraps the private key bytes by reference.
 */
public class ICSPrivateKey
    implements Serializable
{
        
    protected byte [] key;

    /**
       ctor
       @param key private key
     */
    public ICSPrivateKey(byte []  key)
    {

        this.key = null;
        this.key = key;

    }
    /**
       equals
       @param key private key that may be equal to the calling object
       @return true if the same, false if not
     */
    public boolean equals(ICSPrivateKey key)
    {
        if (key == null)
            return false;

        // Equal only when both hold the very same array object, or both hold null.
        if (this.key == key.getData())
            return true;
        else 
            return false;
    }

    /**
       getData
       @return the bytes holding the key
     */
    public byte []  getData()
    {
            
        return this.key;
            

    }
}
