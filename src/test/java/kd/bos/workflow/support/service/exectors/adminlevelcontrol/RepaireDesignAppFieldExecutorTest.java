/*
 * Checks that the executor fills blank fbizapp values in four design tables with the owning form's
 * bizapp from t_bos_formmeta, in batches across calls. Values that are already set stay, and rows
 * whose form cannot be found are passed over.
 */
package kd.bos.workflow.support.service.exectors.adminlevelcontrol;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepaireDesignAppFieldExecutorTest {

    /**
     * Each entry gives a table, the column naming its form, and the value stored there: a form id
     * for the first three tables and a form number for the last.
     */
    private static final String[][] TABLES = {{"t_wf_processinfo", "fentityid", "F1"}, {"t_wf_proctpl", "fentity", "F2"},
            {"t_wf_mbillsummarycfg", "fbilltype", "F1"}, {"t_wf_billsubjectmodel", "fentitynumber", "bill_b"}};

    @Test
    void fillsBlankBizappBatchByBatch() throws Exception {
        reset();
        sql("insert into t_bos_formmeta (fid, fnumber, fbizappid) values ('F1', 'bill_a', 'A1'), ('F2', 'bill_b', 'A2')");
        for (String[] t : TABLES) {
            for (int i = 1; i <= 4; i++) {
                // Rows 1 to 3 are blank and row 4 already holds X.
                sql("insert into " + t[0] + " (fid, fbizapp, " + t[1] + ") values (?, ?, ?)", i, i == 4 ? "X" : " ", t[2]);
            }
        }
        HistoryRepairTaskParam param = param(2, 0);
        step(new RepaireDesignAppFieldExecutor(), param, RepairTaskState.RUNNING);
        // After the first step, require holds four comma-separated entity numbers.
        assertEquals(4, param.getRequire().get("entityNumbers").toString().split(",").length);
        // The batch of 2 filled the two highest blank rows, 2 and 3, and left row 1.
        assertEquals(" ,A1,A1,X", apps(TABLES[0][0]));
        step(new RepaireDesignAppFieldExecutor(), param, RepairTaskState.FINISHED);
        String[] expected = {"A1,A1,A1,X", "A2,A2,A2,X", "A1,A1,A1,X", "A2,A2,A2,X"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], apps(TABLES[i][0]));
        }
    }

    @Test
    void passesRowsThatCannotBeRepaired() throws Exception {
        reset();
        sql("insert into t_bos_formmeta (fid, fnumber, fbizappid) values ('F1', 'bill_a', 'A1')");
        sql("insert into t_wf_billsubjectmodel (fid, fbizapp, fentitynumber) values (1, ' ', 'bill_a'), (2, ' ', 'none'),"
                + " (3, ' ', 'none')");
        HistoryRepairTaskParam param = param(2, 0);
        step(new RepaireDesignAppFieldExecutor(), param, RepairTaskState.RUNNING);
        step(new RepaireDesignAppFieldExecutor(), param, RepairTaskState.FINISHED);
        // Row 1 gets A1 through bill_a, and rows 2 and 3, which name no form, stay blank without
        // keeping the run from finishing in two steps.
        assertEquals("A1, , ", apps("t_wf_billsubjectmodel"));
    }

    private static String apps(String table) {
        return one("select group_concat(fbizapp order by fid) v from " + table);
    }
}
