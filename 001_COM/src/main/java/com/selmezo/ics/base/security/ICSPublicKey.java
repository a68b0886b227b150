package com.selmezo.ics.base.security;

import java.io.Serializable;

/**
 * Wraps the public key bytes by reference.
 */
public class ICSPublicKey
    implements Serializable
{
        
    protected byte [] key;

    /**
       ctor
       @param key public key
     */
    public ICSPublicKey(byte []  key)
    {

        this.key = null;
        this.key = key;

    }
    /**
       equals
       @param key public key that may be equal to the calling object
       @return true if the same, false if not
     */
    public boolean equals(ICSPublicKey key)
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
