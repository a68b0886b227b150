package com.ibm.itim.workflow.model.type;

/**
 * The store of activities. WorkItemStore loads it by name as the log category of its messages
 * about created and updated work items; none of its members is used.
 */
public class ActivityStore
{
}
