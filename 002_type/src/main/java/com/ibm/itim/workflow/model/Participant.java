/*
 * Holds a type code and a name with no checks, so either may be null. The name can be replaced
 * after construction but the type cannot. toString joins them as the type, a colon and the name's
 * own text, and prints "null" for a missing part.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Someone who takes part in a workflow: a type code and a distinguished name.
 */
public class Participant
{
    private DistinguishedName distinguishedName;
    private String type;

    public Participant(DistinguishedName distinguishedName, String type)
    {
        this.distinguishedName = distinguishedName;
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public DistinguishedName getDistinguishedName()
    {
        return distinguishedName;
    }

    public void setDistinguishedName(DistinguishedName distinguishedName)
    {
        this.distinguishedName = distinguishedName;
    }

    public String toString()
    {
        return type + ":" + distinguishedName;
    }
}
