package kd.bos.workflow.support.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

class ResendFailJobCmdTest {

    private CommandContext ctx;

    @Test
    void resendsJobsAndEventJobs() {
        for (String ds : new String[] {"secd", "dbRoute_wf"}) {
            StandInDatabase.reset();
            ProcessEngines.reset();
            DB.execute(DBRoute.workflow, "insert into t_wf_jobrecord (fid, fstate) values (1, 'failed')");
            DB.execute(DBRoute.workflow, "insert into t_evt_job (fid, fstate) values (2, 'failed')");
            assertEquals(true, run(ds, "0", 1));
            assertEquals(ds.equals("secd") ? 1 : 0, JobUtil.SENT.size());
            ctx.close();
            assertEquals(1, JobUtil.SENT.size());
            assertEquals(true, run(ds, "1", 2));
            assertEquals(1, EvtJobUtil.SENT.size());
            assertEquals("created", state("t_wf_jobrecord", 1));
            assertEquals("created", state("t_evt_job", 2));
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
        ctx = new CommandContext();
        return new ResendFailJobCmd(p).execute(ctx);
    }

    private static String state(String table, long id) {
        return DB.queryDataSet("t", DBRoute.workflow, "select fstate from " + table + " where fid = ?", id)
                .iterator().next().getString("fstate");
    }
}
