package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ActivityParticipant;

/**
 * The participant a work item is assigned to at run time.
 */
public class ActivityRuntimeParticipant extends ActivityParticipant
{
    public ActivityRuntimeParticipant(DistinguishedName distinguishedName, String type)
    {
        super(distinguishedName, type);
    }
}
