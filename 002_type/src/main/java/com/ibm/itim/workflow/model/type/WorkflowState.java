package com.ibm.itim.workflow.model.type;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The state codes of a process, held in PROCESS.STATE.
 */
public class WorkflowState
{
    public static final String RUNNING = "R";
    public static final String COMPLETED = "C";
    public static final String TERMINATED = "T";
    public static final String ABORTED = "A";

    private static final Collection closedStates =
        Collections.unmodifiableList(Arrays.asList(new String[] { COMPLETED, TERMINATED, ABORTED }));

    /** The states in which a process has ended. */
    public static Collection getClosedStates()
    {
        return closedStates;
    }
}
