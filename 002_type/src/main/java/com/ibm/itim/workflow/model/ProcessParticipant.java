package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * A participant of a whole process, known by its distinguished name, an ID, or both.
 */
public class ProcessParticipant extends Participant
{
    private String id;

    public ProcessParticipant()
    {
        this(null, null, null);
    }

    public ProcessParticipant(DistinguishedName distinguishedName, String type)
    {
        this(distinguishedName, null, type);
    }

    public ProcessParticipant(String id, String type)
    {
        this(null, id, type);
    }

    public ProcessParticipant(DistinguishedName distinguishedName, String id, String type)
    {
        super(distinguishedName, type);
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
