/*
 * Checks that the executor copies each node's bizIdentifyKey from the definition's JSON resource
 * into the history comments on that node. It moves by a cursor across calls until none remain.
 * Comments on activity a get k, while comment 2, on activity x that the resource does not define,
 * keeps its blank key.
 */
package kd.bos.workflow.support.service.exectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepaireHiCommentExecutorTest {

    @Test
    void repairsByCursorUntilNoneRemain() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        // The resource holds one AuditTask with id a and key k, and definition 2 points to it.
        DB.execute(DBRoute.workflow, "insert into t_wf_resource (fid, fdata) values (1, ?)", "{\"id\":\"p\",\"type\":"
                + "\"Process\",\"childShapes\":[{\"id\":\"a\",\"type\":\"AuditTask\",\"properties\":{\"bizIdentifyKey\":\"k\"}}]}");
        DB.execute(DBRoute.workflow, "insert into t_wf_procdef (fid, fresourceid) values (2, 1)");
        DB.execute(DBRoute.workflow, "insert into t_wf_hicomment (fid, fprocdefid, fprocinstid, factivityid) values"
                + " (1, 2, 3, 'a'), (2, 2, 3, 'x'), (3, 2, 3, 'a')");
        // The same param, with limit 1 and two rounds, goes to two separate executor instances, so
        // any progress must travel inside param.
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        param.setLimitSize(1);
        param.setTimes(2);
        param.setRequire(new HashMap<>());
        assertEquals(RepairTaskState.RUNNING, new RepaireHiCommentExecutor().execute(param).getState());
        // Only comment 1 has its key after the first run; comment 3 waits for the second.
        assertEquals(List.of("k", " ", " "), keys());
        assertEquals(RepairTaskState.FINISHED, new RepaireHiCommentExecutor().execute(param).getState());
        assertEquals(List.of("k", " ", "k"), keys());
    }

    private static List<Object> keys() {
        List<Object> keys = new ArrayList<>();
        // try-with-resources closes the DataSet once the rows are copied out.
        try (DataSet ds = DB.queryDataSet("t", DBRoute.workflow, "select fbizidentifykey from t_wf_hicomment order by fid")) {
            for (Row row : ds) {
                keys.add(row.get("fbizidentifykey"));
            }
        }
        return keys;
    }
}
