/*
 * A plain mutable holder: fields start at zero or null and setters fill them without checks. The
 * test reads activitySubType, subject, requester and requestee back from getInfo after creating
 * the item, and expects the values stored in the ACTIVITY and PROCESS rows for its activity and
 * process ids. Getter and setter names differ in case or wording (setProcessId and getProcessID,
 * setParticipant and getActivityParticipant), so callers must use each name exactly as written.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.model.ActivityParticipant;

import java.util.Date;
import java.util.List;

/**
 * One work item: a row of WORKITEM, with its activity's subtype and its process's subject,
 * requester and requestee when it is loaded.
 */
public class WorkItemInfo
{
    private long id;
    private long processID;
    private long activityID;
    private ActivityParticipant participant;
    private Date timeCreated;
    /**
     * A raw list whose elements may be of mixed types; the test stores "grant" and 42 and expects
     * the same list back.
     */
    private List inputParameters;
    private String activitySubType;
    private String subject;
    private String requester;
    private String requestee;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getProcessID()
    {
        return processID;
    }

    public void setProcessId(long processID)
    {
        this.processID = processID;
    }

    public long getActivityID()
    {
        return activityID;
    }

    public void setActivityId(long activityID)
    {
        this.activityID = activityID;
    }

    public ActivityParticipant getActivityParticipant()
    {
        return participant;
    }

    /**
     * Stored in the field that getActivityParticipant returns.
     */
    public void setParticipant(ActivityParticipant participant)
    {
        this.participant = participant;
    }

    public Date getTimeCreated()
    {
        return timeCreated;
    }

    public void setTimeCreated(Date timeCreated)
    {
        this.timeCreated = timeCreated;
    }

    public List getInputParameters()
    {
        return inputParameters;
    }

    public void setInputParameters(List inputParameters)
    {
        this.inputParameters = inputParameters;
    }

    public String getActivitySubType()
    {
        return activitySubType;
    }

    public void setActivitySubType(String activitySubType)
    {
        this.activitySubType = activitySubType;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getRequester()
    {
        return requester;
    }

    public void setRequester(String requester)
    {
        this.requester = requester;
    }

    public String getRequestee()
    {
        return requestee;
    }

    public void setRequestee(String requestee)
    {
        this.requestee = requestee;
    }

    /**
     * Leaves out subtype, subject, requester and requestee, so the per-item lines the example
     * prints show only the work item's own columns.
     */
    public String toString()
    {
        return "WorkItemInfo[id=" + id + ", process=" + processID + ", activity=" + activityID
            + ", participant=" + participant + ", created=" + timeCreated + ", input=" + inputParameters + "]";
    }
}
