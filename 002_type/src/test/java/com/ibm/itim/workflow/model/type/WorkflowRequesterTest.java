/*
 * Pins WorkflowRequester's four type codes and what each constructor keeps. With a type and a DN,
 * that DN instance is the requester ID. With a type and a string, the string is the id and the
 * requester ID is null. With all three, both are kept. The no-argument form takes its DN later
 * through setRequesterID.
 */
package com.ibm.itim.workflow.model.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.itim.dataservices.model.DistinguishedName;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Requester values. */
class WorkflowRequesterTest {

    @Test
    void eachConstructorKeepsTypeIdAndRequester() {
        assertEquals(Arrays.asList("U", "S", "T", "P"), Arrays.asList(WorkflowRequester.HUMAN_REQUESTER,
            WorkflowRequester.SYSTEM_REQUESTER, WorkflowRequester.TENANT_ADMIN, WorkflowRequester.ENROLE_SYSTEM));
        DistinguishedName dn = new DistinguishedName("uid=ann,dc=example");
        WorkflowRequester human = new WorkflowRequester(WorkflowRequester.HUMAN_REQUESTER, dn);
        assertEquals("U", human.getType());
        // assertSame checks that the very instance passed in is kept, not an equal copy.
        assertSame(dn, human.getRequesterID());
        WorkflowRequester system = new WorkflowRequester(WorkflowRequester.SYSTEM_REQUESTER, "engine");
        assertEquals("S", system.getType());
        assertEquals("engine", system.getId());
        assertNull(system.getRequesterID());
        WorkflowRequester tenant = new WorkflowRequester(WorkflowRequester.TENANT_ADMIN, "admin", dn);
        assertEquals("T", tenant.getType());
        assertEquals("admin", tenant.getId());
        assertSame(dn, tenant.getRequesterID());
        WorkflowRequester later = new WorkflowRequester();
        later.setRequesterID(dn);
        assertSame(dn, later.getRequesterID());
    }
}
