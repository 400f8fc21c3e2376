/*
 * Checks that resending a failed job sets it back to created and hands it to the matching sender,
 * for both data sources the command accepts. Type "0" works on t_wf_jobrecord through JobUtil and
 * type "1" on t_evt_job through EvtJobUtil. Ids that were never inserted, and type "2", return
 * false.
 */
package kd.bos.workflow.support.cmd;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

class ResendFailJobCmdTest {

    private CommandContext ctx;

    @Test
    void resendsJobsAndEventJobs() {
        // With "secd" the job is sent during execute; with "dbRoute_wf" it is sent only once the
        // command context closes, hence the size checks on both sides of ctx.close().
        for (String ds : new String[] {"secd", "dbRoute_wf"}) {
            reset();
            sql("insert into t_wf_jobrecord (fid, fstate) values (1, 'failed')");
            sql("insert into t_evt_job (fid, fstate) values (2, 'failed')");
            assertEquals(true, run(ds, "0", 1));
            assertEquals(ds.equals("secd") ? 1 : 0, JobUtil.SENT.size());
            ctx.close();
            assertEquals(1, JobUtil.SENT.size());
            assertEquals(true, run(ds, "1", 2));
            assertEquals(1, EvtJobUtil.SENT.size());
            assertEquals("created", one("select fstate v from t_wf_jobrecord"));
            assertEquals("created", one("select fstate v from t_evt_job"));
            assertEquals(false, run(ds, "0", 9));
            assertEquals(false, run(ds, "1", 9));
            assertEquals(false, run(ds, "2", 1));
        }
    }

    private Boolean run(String ds, String type, long id) {
        Map<String, Object> p = new HashMap<>();
        p.put("jobId", id);
        p.put("dataSource", ds);
        p.put("type", type);
        // Each call gets a fresh context, kept in the field so the test can close the one used by
        // the last run.
        ctx = new CommandContext();
        return new ResendFailJobCmd(p).execute(ctx);
    }
}
