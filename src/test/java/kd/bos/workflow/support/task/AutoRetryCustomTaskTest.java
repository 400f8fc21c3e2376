package kd.bos.workflow.support.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;

class AutoRetryCustomTaskTest {

    @Test
    void revokesMatchingJobsAndCarriesCursor() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        String code = "bos.wf.biz.businessBizOperationError";
        job(1, code, "row locked");
        job(2, "other", "row locked");
        job(3, code, "timeout");
        job(4, code, "lock wait");
        Map<String, Object> p = new HashMap<>();
        p.put("maxDelNum", "2");
        p.put("exceptionMsg", "locked$lock wait");
        String key = "wf.autoRetryCustomTask.lastJobId";
        String[] cursors = {"3", "4", "4"};
        for (String cursor : cursors) {
            new AutoRetryCustomTask().execute(null, p);
            assertEquals(cursor, WfConfigurationUtil.getConfigCenterVal(key));
        }
        assertEquals(2, ProcessEngines.REQUESTS.size());
        assertEquals(1L, ProcessEngines.REQUESTS.get(0)[1]);
        assertEquals(4L, ProcessEngines.REQUESTS.get(1)[1]);
    }

    private static void job(long id, String code, String msg) {
        DB.execute(DBRoute.workflow, "insert into t_wf_deadletterjob (fid, ferrortype, ferrorcode, fexceptionmessage)"
                + " values (?, 'business', ?, ?)", id, code, msg);
    }
}
