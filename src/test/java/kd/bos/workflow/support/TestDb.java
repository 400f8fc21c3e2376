package kd.bos.workflow.support;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;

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

    public static String one(String sql, Object... params) {
        return DB.queryDataSet("t", DBRoute.workflow, sql, params).iterator().next().getString("v");
    }

    public static String ids(String table) {
        return one("select group_concat(fid order by fid) v from " + table);
    }

    public static HistoryRepairTaskParam param(int limitSize, int times) {
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        param.setLimitSize(limitSize);
        param.setTimes(times);
        return param;
    }
}
