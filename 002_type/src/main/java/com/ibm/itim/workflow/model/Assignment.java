package com.ibm.itim.workflow.model;

/**
 * The assignment of an activity's work to participants. WorkItemStore imports it and uses none of
 * its members, so it has none yet.
 */
public class Assignment
{
}
