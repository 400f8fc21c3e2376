/*
 * Checks both query modes of the schedule-log command. The key sch_job_log returns task rows for a
 * job number, sch_job_error_log returns error rows for a job id, and a map with neither key
 * returns null.
 */
package kd.bos.workflow.support.cmd;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;


class SearchWfSchJobLogCmdTest {

    @Test
    void listsTaskLogsAndErrorLogs() {
        reset();
        // Twenty-two tasks with dispatch times rising by one second each; only t22 belongs to J2,
        // so J1 has 21 rows, one more than a page.
        for (int i = 1; i <= 22; i++) {
            sql("insert into t_sch_task (fid, fjobid, fdispatchtime, fstatus) values (?, ?, ?, 'ok')",
                    "t" + i, i == 22 ? "J2" : "J1", new Timestamp(i * 1000L));
        }
        sql("insert into t_sch_errorjob (ftaskid, fjobid, ferrorreason) values ('t1', 'J1', 'boom')");
        List<Map<String, String>> logs = run(Map.of("sch_job_log", "sch_job_log", "jobNumber", "J1"));
        // A page holds 20 rows newest first, so t21, the latest J1 task, leads and t1 falls off
        // the page.
        assertEquals(20, logs.size());
        assertEquals("t21", logs.get(0).get("id"));
        assertEquals("J1", logs.get(19).get("jobId"));
        // An empty job number drops the job filter, so t22 from J2, the newest task overall, comes
        // first.
        assertEquals("t22", run(Map.of("sch_job_log", "sch_job_log", "jobNumber", "")).get(0).get("id"));
        List<Map<String, String>> errors = run(Map.of("sch_job_error_log", "sch_job_error_log", "jobId", "J1"));
        assertEquals(1, errors.size());
        assertEquals("boom", errors.get(0).get("errorreason"));
        assertNull(run(Map.of("jobId", "J1")));
    }

    private static List<Map<String, String>> run(Map<String, Object> p) {
        return new SearchWfSchJobLogCmd(p).execute(null);
    }
}
