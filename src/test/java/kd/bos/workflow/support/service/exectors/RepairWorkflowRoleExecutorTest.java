/*
 * Checks that the executor marks role entries whose org is an admin org, highest entry ids first
 * and in batches. It writes fincludadminsub and an isAdminOrg flag into fparam, then sets a
 * config-center completion flag.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairWorkflowRoleExecutorTest {

    @Test
    void marksAdminOrgEntriesBatchByBatch() throws Exception {
        reset();
        // Org 100 has a structure row with fview 1 and org 200 one with fview 2; only org 100 ends
        // up treated as admin.
        sql("insert into t_bos_org_structure (fid, forg, fview) values (1, 100, 1), (2, 200, 2)");
        Long[] orgs = {100L, 200L, null, 100L, 200L};
        for (int i = 0; i < orgs.length; i++) {
            sql("insert into t_wf_roleentry (fentryid, fid, forg) values (?, 1, ?)", i + 1, orgs[i]);
        }
        HistoryRepairTaskParam param = param(2, 1);
        step(new RepairWorkflowRoleExecutor(), param, RepairTaskState.RUNNING);
        // The first batch of 2 handled the two highest entry ids, 4 and 5.
        assertEquals("4,5", one("select group_concat(fentryid order by fentryid) v from t_wf_roleentry where fparam is not null"));
        param.setTimes(2);
        step(new RepairWorkflowRoleExecutor(), param, RepairTaskState.FINISHED);
        // Entries on org 100 get TRUE; org 200 and the entry with no org get FALSE.
        assertEquals("TRUE,FALSE,FALSE,TRUE,FALSE",
                one("select group_concat(fincludadminsub order by fentryid) v from t_wf_roleentry"));
        assertEquals("{\"isAdminOrg\":true}", one("select fparam v from t_wf_roleentry where fentryid = 1"));
        assertEquals("true", WfConfigurationUtil.getConfigCenterVal("workflow.role.isRepairWorkflowRoleIncludeAdminSubComplete"));
    }
}
