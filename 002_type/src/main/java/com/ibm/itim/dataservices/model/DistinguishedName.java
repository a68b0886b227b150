package com.ibm.itim.dataservices.model;

/**
 * A distinguished name, held as the string it was made from (which may be null).
 */
public class DistinguishedName
{
    private final String name;

    public DistinguishedName(String name)
    {
        this.name = name;
    }

    public String getAsString()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
