package kd.bos.workflow.support.service.exectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class PresetProcessTemplateServiceExecutorTest {

    @Test
    void retriesFailedScriptsNewestFirst() throws Exception {
        StandInDatabase.reset();
        script(1, "proctpl");
        script(2, "proctpl");
        script(3, "other");
        DB.execute(DBRoute.workflow, "insert into t_wf_deploysqlentry (fentryid, fid) values (10, 1), (11, 1), (12, 2), (13, 3)");
        PresetProcessTemplateServiceExecutor executor = new PresetProcessTemplateServiceExecutor();
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        assertEquals(RepairTaskState.TOHANDLE, executor.execute(param).getState());
        assertEquals("FALSE,TRUE,FALSE", DB.queryDataSet("q", DBRoute.workflow,
                "select group_concat(fissuccess order by fid) s from t_wf_deploysql").iterator().next().getString("s"));
        assertEquals(1L, count("t_wf_deploysqlentry"));
        DB.execute(DBRoute.workflow, "delete from t_wf_role");
        assertEquals(RepairTaskState.FINISHED, executor.execute(param).getState());
        assertEquals(1L, count("t_wf_role"));
    }

    private static void script(long id, String type) {
        DB.execute(DBRoute.workflow, "insert into t_wf_deploysql (fid, ftype, ffilename, ffilecontent, fissuccess)"
                + " values (?, ?, 'f', 'insert into t_wf_role (fid) values (7);', false)", id, type);
    }

    private static long count(String table) {
        return DB.queryDataSet("c", DBRoute.workflow, "select count(1) c from " + table).iterator().next().getLong("c");
    }
}
