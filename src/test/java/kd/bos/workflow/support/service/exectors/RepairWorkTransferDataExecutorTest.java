/*
 * Checks that the executor sends renovation requests, in batches, for the definitions of scope
 * executions. It sets the renovateWorkTransferRelatedData flag when done, and once the flag is set
 * it finishes at once without new requests.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairWorkTransferDataExecutorTest {

    @Test
    void renovatesDefinitionsBatchByBatch() throws Exception {
        reset();
        for (int i = 1; i <= 6; i++) {
            // Executions 1 to 5 are scopes with definitions 10 to 50; execution 6, with definition
            // 60, is not a scope and never appears in a request.
            sql("insert into t_wf_execution (fid, fprocdefid, fisscope) values (?, ?, ?)", i, i * 10, i < 6 ? "1" : "0");
        }
        HistoryRepairTaskParam param = param(3, 1);
        RepairWorkTransferDataExecutor executor = new RepairWorkTransferDataExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        assertEquals(null, WfConfigurationUtil.getConfigCenterVal("renovateWorkTransferRelatedData"));
        sql("alter table t_wf_execution rename to t_wf_execution_off");
        // A run with a fresh param throws on the missing table; the carried param is unaffected
        // and finishes the work below.
        assertThrows(RuntimeException.class, () -> executor.execute(param(3, 1)));
        sql("alter table t_wf_execution_off rename to t_wf_execution");
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("true", WfConfigurationUtil.getConfigCenterVal("renovateWorkTransferRelatedData"));
        // With the flag set, a fresh param finishes immediately, which the request count of 2
        // confirms.
        step(executor, new HistoryRepairTaskParam(), RepairTaskState.FINISHED);
        assertEquals(2, ProcessEngines.REQUESTS.size());
        // Batches go in descending definition order, 50, 40, 30 then 30, 20, 10, with 30 in both.
        assertEquals(Set.of(50L, 40L, 30L), ProcessEngines.REQUESTS.get(0)[1]);
        assertEquals(Set.of(30L, 20L, 10L), ProcessEngines.REQUESTS.get(1)[1]);
    }
}
