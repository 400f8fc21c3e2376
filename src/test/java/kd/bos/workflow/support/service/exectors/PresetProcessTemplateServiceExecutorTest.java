/*
 * Checks that the executor reruns failed proctpl deploy scripts, newest id first, and records each
 * script's outcome. It removes the entries of the scripts it handled and leaves other script types
 * alone.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class PresetProcessTemplateServiceExecutorTest {

    @Test
    void retriesFailedScriptsNewestFirst() throws Exception {
        reset();
        script(1, "proctpl");
        script(2, "proctpl");
        script(3, "other");
        // Entries 10 and 11 belong to script 1, entry 12 to script 2, and entry 13 to the
        // other-type script 3.
        sql("insert into t_wf_deploysqlentry (fentryid, fid) values (10, 1), (11, 1), (12, 2), (13, 3)");
        PresetProcessTemplateServiceExecutor executor = new PresetProcessTemplateServiceExecutor();
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        assertEquals(RepairTaskState.TOHANDLE, executor.execute(param).getState());
        // Script 2 ran first and succeeded; script 1 then ran the same insert of role 7 and was
        // marked failed. Script 3 stays FALSE and keeps entry 13.
        assertEquals("FALSE,TRUE,FALSE", one("select group_concat(fissuccess order by fid) v from t_wf_deploysql"));
        assertEquals("13", one("select group_concat(fentryid) v from t_wf_deploysqlentry"));
        // Removing the role row that script 2 inserted lets script 1's identical insert go through
        // on the retry.
        sql("delete from t_wf_role");
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("true", one("select fissuccess v from t_wf_deploysql where fid = 1"));
    }

    /**
     * Every script inserts the same role row 7 and starts out as not successful.
     */
    private static void script(long id, String type) {
        sql("insert into t_wf_deploysql (fid, ftype, ffilename, ffilecontent, fissuccess)"
                + " values (?, ?, 'f', 'insert into t_wf_role (fid) values (7);', false)", id, type);
    }
}
