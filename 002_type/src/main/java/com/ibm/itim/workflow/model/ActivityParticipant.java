package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * The participant an activity's work items are assigned to.
 */
public class ActivityParticipant extends Participant
{
    public ActivityParticipant(DistinguishedName distinguishedName, String type)
    {
        super(distinguishedName, type);
    }
}
