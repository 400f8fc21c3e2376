package kd.bos.workflow.support;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class TestDb {

    private TestDb() {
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
}
