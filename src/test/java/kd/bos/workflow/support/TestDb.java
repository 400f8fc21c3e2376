/*
 * Test helpers for the workflow database route. reset clears StandInDatabase and ProcessEngines
 * state, sql seeds rows, and one and ids read a value back. param and step drive a repair executor
 * one call at a time.
 */
package kd.bos.workflow.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

public final class TestDb {

    private TestDb() {
    }

    public static void reset() {
        StandInDatabase.reset();
        ProcessEngines.reset();
    }

    public static void sql(String sql, Object... params) {
        DB.execute(DBRoute.workflow, sql, params);
    }

    /**
     * Reads only column v of the first row, so every query here aliases its result as v and is an
     * aggregate that yields exactly one row.
     */
    public static String one(String sql, Object... params) {
        return DB.queryDataSet("t", DBRoute.workflow, sql, params).iterator().next().getString("v");
    }

    /**
     * Returns the table's fid values ascending and comma-joined, so rows 4, 1, 2 give "1,2,4"; an
     * empty table gives null, which the cleantemp check relies on.
     */
    public static String ids(String table) {
        return one("select group_concat(fid order by fid) v from " + table);
    }

    public static HistoryRepairTaskParam param(int limitSize, int times) {
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        param.setLimitSize(limitSize);
        param.setTimes(times);
        return param;
    }

    public static void step(HistoryRepairTaskExecutor executor, HistoryRepairTaskParam param, RepairTaskState state)
            throws Exception {
        HistoryRepairTaskResult result = executor.execute(param);
        assertEquals(state, result.getState());
        // Copying the returned require map into param is what lets the next execute call continue
        // where this one stopped.
        param.setRequire(result.getRequire());
    }
}
