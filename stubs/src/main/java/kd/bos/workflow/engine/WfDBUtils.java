// Stand-in for the host platform's WfDBUtils: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class WfDBUtils {
    public static void executeBatch(String sql, List<Object[]> params, int batchSize) {
        int size = Math.max(1, batchSize);
        for (int i = 0; i < params.size(); i += size) {
            DB.executeBatch(DBRoute.workflow, sql, params.subList(i, Math.min(params.size(), i + size)));
        }
    }
}
