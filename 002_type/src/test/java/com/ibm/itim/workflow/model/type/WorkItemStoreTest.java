/*
 * Each test starts from a rebuilt schema: every object is dropped, the script is rerun, and four
 * processes are seeded, two running and two closed. The sql helper opens and closes a connection
 * for each statement. Store calls go through the singleton. ids and committedCount read results
 * back: the first as a sorted id set, the second from a separate thread.
 */
package com.ibm.itim.workflow.model.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The store on H2 with the shipped schema (the default in-memory database). */
class WorkItemStoreTest {

    static final String ANN = "uid=ann,dc=example", BOB = "uid=bob,dc=example";
    final WorkItemStore store = WorkItemStore.getInstance();

    /** Processes 1 and 2 run, 3 has completed and 4 was terminated; activity N0 belongs to process N. */
    @BeforeEach
    void schema() throws Exception {
        sql("DROP ALL OBJECTS");
        sql("RUNSCRIPT FROM 'classpath:/com/ibm/itim/workflow/model/type/schema.sql'");
        // "R" is the same code as WorkflowState.RUNNING.
        String[] states = {"R", "R", WorkflowState.COMPLETED, WorkflowState.TERMINATED};
        for (int i = 1; i <= 4; i++) {
            // The insert is positional, so it relies on the script's column order being ID,
            // SUBJECT, REQUESTER_NAME, REQUESTEE_NAME, STATE, the order the example names
            // explicitly.
            sql("INSERT INTO PROCESS VALUES (?, ?, ?, ?, ?)", i, "Subject " + i, "Requester " + i, "Requestee " + i, states[i - 1]);
            sql("INSERT INTO ACTIVITY VALUES (?, ?)", i * 10, "Subtype " + i);
        }
    }

    static void sql(String sql, Object... params) throws Exception {
        try (Connection conn = DBConnectionManager.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
            stmt.execute();
        }
    }

    /**
     * A null dn gives a null participant. The update test uses this to check what a missing
     * participant reads back as.
     */
    static WorkItemInfo item(long id, long process, long activity, String dn, List params) {
        WorkItemInfo info = new WorkItemInfo();
        info.setId(id);
        info.setProcessId(process);
        info.setActivityId(activity);
        info.setParticipant(dn == null ? null : new ActivityRuntimeParticipant(new DistinguishedName(dn), "U"));
        // Each item gets a creation time one millisecond per id after a fixed instant; for id 7
        // that is 1714558530130, which the first test checks to the millisecond.
        info.setTimeCreated(new Date(1714558530123L + id));
        info.setInputParameters(params);
        return info;
    }

    void create(long id, long process, String dn) throws Exception {
        // Puts the item on activity process × 10, the activity seeded for that process.
        store.create(item(id, process, process * 10, dn, null));
    }

    static TreeSet<Long> ids(String dn) throws Exception {
        // The unchecked cast suits a raw collection of WorkItemInfo. Collecting ids into a TreeSet
        // makes the comparisons ignore the order of the results.
        return ((java.util.Collection<WorkItemInfo>) WorkItemStore.findByParticipantDN(dn)).stream()
            .map(WorkItemInfo::getId).collect(Collectors.toCollection(TreeSet::new));
    }

    /** The count as another thread, outside any transaction of this one, sees it. */
    static int committedCount(String dn) throws Exception {
        // get() blocks until the other thread has counted and rethrows its failure wrapped in
        // ExecutionException.
        FutureTask<Integer> task = new FutureTask<>(() -> WorkItemStore.getNumWorksByParticipantDN(dn));
        new Thread(task).start();
        return task.get();
    }

    @Test
    void createThenGetInfoReturnsEveryField() throws Exception {
        store.create(item(7, 2, 20, ANN, Arrays.asList("grant", 42)));
        WorkItemInfo got = store.getInfo(7);
        assertEquals(7, got.getId());
        assertEquals(2, got.getProcessID());
        assertEquals(20, got.getActivityID());
        assertEquals("U", got.getActivityParticipant().getType());
        assertEquals(ANN, got.getActivityParticipant().getDistinguishedName().getAsString());
        assertEquals(1714558530130L, got.getTimeCreated().getTime());
        assertEquals(Arrays.asList("grant", 42), got.getInputParameters());
        assertEquals("Subtype 2", got.getActivitySubType());
        assertEquals("Subject 2", got.getSubject());
        assertEquals("Requester 2", got.getRequester());
        assertEquals("Requestee 2", got.getRequestee());
    }

    @Test
    void updateRewritesTheRowAndAMissingIdFails() throws Exception {
        store.create(item(7, 1, 10, ANN, Arrays.asList("grant")));
        // The new values carry a null participant and null input. Reading back must give a
        // participant whose type and DN text are null, plus null input, while the subject follows
        // the new process 2.
        WorkItemInfo changed = item(7, 2, 20, null, null);
        changed.setTimeCreated(new Date(1000));
        store.update(changed);
        WorkItemInfo got = store.getInfo(7);
        assertEquals(2, got.getProcessID());
        assertEquals(20, got.getActivityID());
        assertNull(got.getActivityParticipant().getType());
        assertNull(got.getActivityParticipant().getDistinguishedName().getAsString());
        assertEquals(1000, got.getTimeCreated().getTime());
        assertNull(got.getInputParameters());
        assertEquals("Subject 2", got.getSubject());
        // Id 8 was never created, so update must fail with MissingEntity rather than quietly
        // change nothing.
        assertThrows(MissingEntity.class, () -> store.update(item(8, 1, 10, ANN, null)));
    }

    @Test
    void aDuplicateIdFails() throws Exception {
        create(7, 1, ANN);
        // Any EntityFailure subtype passes. The next line checks that the first row survived with
        // process 1.
        assertThrows(EntityFailure.class, () -> create(7, 2, BOB));
        assertEquals(1, store.getInfo(7).getProcessID());
    }

    @Test
    void findAndCountByParticipantAgree() throws Exception {
        create(1, 1, ANN);
        create(2, 2, ANN);
        create(3, 1, BOB);
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), ids(ANN));
        assertEquals(2, WorkItemStore.getNumWorksByParticipantDN(ANN));
        assertEquals(new TreeSet<>(Arrays.asList(3L)), ids(BOB));
        assertEquals(1, WorkItemStore.getNumWorksByParticipantDN(BOB));
        // An unknown DN gives an empty result and a count of 0, and a null DN also gives an empty
        // result.
        assertTrue(ids("uid=nobody").isEmpty());
        assertEquals(0, WorkItemStore.getNumWorksByParticipantDN("uid=nobody"));
        assertTrue(ids(null).isEmpty());
    }

    @Test
    void removeByProcessAndByActivityRemoveOnlyTheirs() throws Exception {
        create(1, 1, ANN);
        create(2, 2, ANN);
        create(3, 3, ANN);
        // Only item 2 is on process 2. After it goes, removeAllByActivity(30) hits only item 3,
        // whose activity is 30.
        store.removeAllByProcess(2);
        assertEquals(new TreeSet<>(Arrays.asList(1L, 3L)), ids(ANN));
        store.removeAllByActivity(30);
        assertEquals(new TreeSet<>(Arrays.asList(1L)), ids(ANN));
    }

    @Test
    void cleanupRemovesOnlyClosedProcessesItemsAndCommits() throws Exception {
        // Items 1–4 sit on processes 1–4. Processes 3 (C) and 4 (T) are closed, so cleanup should
        // leave items 1 and 2. The count from another thread shows the deletion was committed.
        for (int i = 1; i <= 4; i++) create(i, i, ANN);
        WorkItemStore.cleanup();
        assertEquals(2, committedCount(ANN));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), ids(ANN));
    }

    @Test
    void aFailingCleanupRollsBackAndEndsItsTransaction() throws Exception {
        create(1, 1, ANN);
        create(3, 3, ANN);
        // The foreign key from HOLD to item 3 makes deleting item 3 fail.
        sql("CREATE TABLE HOLD (W BIGINT REFERENCES WORKITEM(ID))");
        sql("INSERT INTO HOLD VALUES (?)", 3);
        // cleanup is called without assertThrows, so it must not throw. The count of 2 seen from
        // another thread shows item 3 was not removed, i.e. the failed cleanup was rolled back.
        WorkItemStore.cleanup();
        assertEquals(2, committedCount(ANN));
        sql("DROP TABLE HOLD");
        // With the reference gone, a second cleanup removes item 3 and leaves 1. This shows the
        // failed cleanup left no open transaction behind.
        WorkItemStore.cleanup();
        assertEquals(1, committedCount(ANN));
    }
}
