/*
 * Builds the tables through one direct connection, seeds three processes and one activity for
 * each, then closes that connection before the store is used. It then creates four work items,
 * moves one with update, and prints counts after each removal call. ANN holds items 1 and 2 and
 * BOB holds 3 and 4. The counts printed depend on the removals the test checks: by activity, by
 * process, and cleanup of closed processes.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * Example: creates the schema in the database the system property workflow.db.url names, stores
 * work items for two participants and works through the store's calls.
 */
public class WorkItemStoreExample
{
    static final String ANN = "uid=ann,ou=people,dc=example,dc=com";
    static final String BOB = "uid=bob,ou=people,dc=example,dc=com";

    public static void main(String[] args) throws Exception
    {
        Connection conn = DBConnectionManager.getConnection();
        try
        {
            Statement stmt = conn.createStatement();
            // RUNSCRIPT is H2 SQL that runs schema.sql from the classpath, so this step needs an
            // H2 URL such as the default one.
            stmt.execute("RUNSCRIPT FROM 'classpath:/com/ibm/itim/workflow/model/type/schema.sql'");
            stmt.close();
            // processes 1 and 2 run, process 3 has completed; activity N0 belongs to process N
            PreparedStatement process = conn.prepareStatement("INSERT INTO PROCESS (ID, SUBJECT, REQUESTER_NAME, REQUESTEE_NAME, STATE) VALUES (?, ?, ?, ?, ?)");
            PreparedStatement activity = conn.prepareStatement("INSERT INTO ACTIVITY (ID, SUBTYPE) VALUES (?, ?)");
            // Indexed by i - 1, so only process 3 is in a closed state and becomes cleanup's
            // target.
            String[] states = { WorkflowState.RUNNING, WorkflowState.RUNNING, WorkflowState.COMPLETED };
            for (int i = 1; i <= 3; i++)
            {
                process.setLong(1, i);
                process.setString(2, "Account request " + i);
                process.setString(3, "Carol Admin");
                process.setString(4, "Dave User " + i);
                process.setString(5, states[i - 1]);
                process.executeUpdate();
                // Activity ids follow the rule id = process × 10 (10, 20, 30), the same rule
                // item() uses.
                activity.setLong(1, i * 10);
                activity.setString(2, "APPROVAL");
                activity.executeUpdate();
            }
            process.close();
            activity.close();
        }
        finally
        {
            // With the default URL, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after
            // this close, so the store's later connections still see the seeded tables.
            conn.close();
        }

        WorkItemStore store = WorkItemStore.getInstance();
        store.create(item(1, 1, ANN));
        store.create(item(2, 2, ANN));
        store.create(item(3, 2, BOB));
        store.create(item(4, 3, BOB));
        // Reuses id 2 with process 1, so update moves item 2 from process 2 and activity 20 to
        // process 1 and activity 10, and replaces its input with ["approved"].
        WorkItemInfo moved = item(2, 1, ANN);
        moved.setInputParameters(Arrays.asList(new String[] { "approved" }));
        store.update(moved);

        System.out.println("Work items of " + ANN + ": " + WorkItemStore.getNumWorksByParticipantDN(ANN));
        for (Iterator it = WorkItemStore.findByParticipantDN(ANN).iterator(); it.hasNext();)
            System.out.println("  " + it.next());
        // After the move, item 2 should report process 1, subject "Account request 1" and
        // requester "Carol Admin".
        WorkItemInfo two = store.getInfo(2);
        System.out.println("Work item 2: process " + two.getProcessID() + " \"" + two.getSubject() + "\" requested by " + two.getRequester() + ", input " + two.getInputParameters());

        // Items 1 and 2 are both on activity 10 now, so ANN's count should drop from 2 to 0.
        store.removeAllByActivity(10);
        System.out.println("After removing activity 10's items, " + ANN + " has " + WorkItemStore.getNumWorksByParticipantDN(ANN));
        // Removes item 3 only, which leaves BOB with item 4 on completed process 3. Cleanup then
        // removes that item, bringing BOB's count to 0.
        store.removeAllByProcess(2);
        System.out.println("After removing process 2's items, " + BOB + " has " + WorkItemStore.getNumWorksByParticipantDN(BOB));
        WorkItemStore.cleanup();
        System.out.println("After cleaning up closed processes, " + BOB + " has " + WorkItemStore.getNumWorksByParticipantDN(BOB));
    }

    /** Work item id of process processId, on that process's activity, assigned to the person dn. */
    static WorkItemInfo item(long id, long processId, String dn)
    {
        WorkItemInfo info = new WorkItemInfo();
        info.setId(id);
        info.setProcessId(processId);
        info.setActivityId(processId * 10);
        info.setParticipant(new ActivityRuntimeParticipant(new DistinguishedName(dn), "U"));
        // The creation time is the current time, so it changes from run to run.
        info.setTimeCreated(new Date());
        info.setInputParameters(Arrays.asList(new String[] { "request " + processId }));
        return info;
    }
}
