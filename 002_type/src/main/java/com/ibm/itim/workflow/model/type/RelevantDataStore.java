package com.ibm.itim.workflow.model.type;

/**
 * The store of a process's relevant data. WorkItemStore loads it by name as the log category of
 * its clean-up failures; none of its members is used.
 */
public class RelevantDataStore
{
}
