/*
 * Checks that the executor builds my-initiated-process records and their localized names from
 * history instances in both the coded and no-code tables. It works newest first, one batch per
 * table per call, and stores per-user quantity summaries. A running instance takes its name from
 * its active execution. The other tests cover a long gap between create dates and a batch of equal
 * create times.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairMyInitiateProcessByHisProInstanceExecutorTest {

    @Test
    void buildsRecordsFromRunningAndFinishedInstances() throws Exception {
        reset();
        // STORED is a static list, so it is emptied to count only this test's summaries.
        MessageQuantitySummaryServcie.STORED.clear();
        // Instance 2 has no end type; the active execution 20 inserted below gives it the name
        // run.
        inst("t_wf_hiprocinst", 1, 8, "e1", 5, "b1");
        inst("t_wf_hiprocinst", 2, 9, null, 5, "b1");
        inst("t_wf_hiprocinst", 3, 10, "e3", 6, "b2");
        inst("t_wf_nocode_hiprocinst", 4, 9, "e4", 5, "b1");
        inst("t_wf_nocode_hiprocinst", 5, 8, "e5", 5, "b1");
        sql("insert into t_wf_execution (fid, fprocinstid, fparentid, fisactive, fstartuserid, fbilltype, fcreatedate)"
                + " values (20, 2, 0, '1', 5, 'b1', '2024-06-09 12:00:00')");
        sql("insert into t_wf_execution_l (fid, flocaleid, fname) values (20, 'zh_CN', 'run')");
        HistoryRepairTaskParam param = param(2, 1);
        RepairMyInitiateProcessByHisProInstanceExecutor executor = new RepairMyInitiateProcessByHisProInstanceExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        // One call with a limit of 2 takes the two newest rows from each table: 3 and 2 from the
        // coded table, and 4 and 5 from the no-code table. Instance 1 is left for a later call.
        assertEquals("2,3,4,5", ids("t_wf_myinitiateprocess"));
        step(executor, param, RepairTaskState.RUNNING);
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("e1,10,e3,e4,e5", one("select group_concat(fendtype order by fid) v from t_wf_myinitiateprocess"));
        // Finished instance 1 keeps its own name, while instance 2 takes the execution's name.
        assertEquals("n1,run", one("select group_concat(fname order by fid) v from t_wf_myinitiateprocess_l where fid < 3"));
        // Each entry reads user, data type, bill type, count. The first call yields user 5's one
        // running b1 instance, user 6's finished b2 instance, and user 5's two finished b1
        // instances 4 and 5. A later call adds instance 1 as a further count of 1.
        assertEquals(List.of("5toapplynewb11", "6applyednewb21", "5applyednewb12", "5applyednewb11"),
                MessageQuantitySummaryServcie.STORED.stream().map(s -> s.getUserId() + s.getDataType() + s.getBillType()
                        + s.getQuantitysum()).collect(Collectors.toList()));
    }

    @Test
    void crossesAGapOfMoreThanThreeMonths() throws Exception {
        reset();
        inst("t_wf_hiprocinst", 1, 1, "e1", 5, "b1");
        // Instance 1 is moved more than three months before instance 2, and instance 3 likewise in
        // the no-code table, so the walk has to cross the gap to find them.
        sql("update t_wf_hiprocinst set fcreatedate = '2024-01-01 12:00:00' where fid = 1");
        inst("t_wf_hiprocinst", 2, 1, "e2", 5, "b1");
        inst("t_wf_nocode_hiprocinst", 3, 1, "e3", 5, "b1");
        sql("update t_wf_nocode_hiprocinst set fcreatedate = '2024-01-01 12:00:00' where fid = 3");
        inst("t_wf_nocode_hiprocinst", 4, 1, "e4", 5, "b1");
        HistoryRepairTaskParam param = param(2, 1);
        RepairMyInitiateProcessByHisProInstanceExecutor executor = new RepairMyInitiateProcessByHisProInstanceExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        step(executor, param, RepairTaskState.RUNNING);
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("1,2,3,4", ids("t_wf_myinitiateprocess"));
    }

    @Test
    void readsABatchSubmittedWithinOneSecond() throws Exception {
        reset();
        // Three instances with identical create times, one more than the limit of 2.
        for (int id = 1; id <= 3; id++) {
            inst("t_wf_hiprocinst", id, 1, "e", 5, "b1");
        }
        // A single call must read all three and finish, so the batch is not cut inside the shared
        // create time.
        step(new RepairMyInitiateProcessByHisProInstanceExecutor(), param(2, 1), RepairTaskState.FINISHED);
        assertEquals("1,2,3", ids("t_wf_myinitiateprocess"));
    }

    /**
     * A null end type also leaves fendtime null, as for a running instance; every instance gets a
     * name row of n followed by its id.
     */
    private static void inst(String table, long id, int day, String endType, long user, String billType) {
        sql("insert into " + table + " (fid, fprocessinstanceid, fcreatedate, fendtime, fendtype, fstartuserid, fbilltype)"
                + " values (?, ?, ?, ?, ?, ?, ?)", id, id, "2024-06-" + day + " 12:00:00",
                endType == null ? null : "2024-07-01 00:00:00", endType, user, billType);
        sql("insert into " + table + "_l (fid, flocaleid, fname) values (?, 'zh_CN', ?)", id, "n" + id);
    }
}
