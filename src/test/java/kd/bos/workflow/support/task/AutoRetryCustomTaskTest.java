/*
 * Checks that the retry task revokes dead-letter jobs that carry the business error code and whose
 * message contains any $-separated fragment. Each run reads at most maxDelNum jobs and saves the
 * last job id in the config center, so the next run continues after it.
 */
package kd.bos.workflow.support.task;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;

class AutoRetryCustomTaskTest {

    @Test
    void revokesMatchingJobsAndCarriesCursor() {
        reset();
        String code = "bos.wf.biz.businessBizOperationError";
        // Job 2 has another code, and jobs 3 and 5 have the code but no matching message, so only
        // 1 and 4 qualify.
        sql("insert into t_wf_deadletterjob (fid, ferrortype, ferrorcode, fexceptionmessage) values (1, 'business', ?,"
                + " 'row locked'), (2, 'business', 'x', 'row locked'), (3, 'business', ?, 'timeout'), (4, 'business', ?,"
                + " 'lock wait'), (5, 'business', ?, null)", code, code, code, code);
        Map<String, Object> p = new HashMap<>();
        p.put("maxDelNum", "2");
        p.put("exceptionMsg", "locked$lock wait");
        String key = "wf.autoRetryCustomTask.lastJobId";
        // The cursor values 3 then 5 fit two code-carrying jobs per run, first 1 and 3, then 4 and
        // 5; the third run finds nothing and the cursor stays at 5.
        for (String cursor : new String[] {"3", "5", "5"}) {
            new AutoRetryCustomTask().execute(null, p);
            assertEquals(cursor, WfConfigurationUtil.getConfigCenterVal(key));
        }
        assertEquals(2, ProcessEngines.REQUESTS.size());
        assertEquals(1L, ProcessEngines.REQUESTS.get(0)[1]);
        assertEquals(4L, ProcessEngines.REQUESTS.get(1)[1]);
    }
}
