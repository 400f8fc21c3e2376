package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairMessageExecutorTest {

    @Test
    void deletesMessagesWithoutReceiversWindowByWindow() throws Exception {
        reset();
        long now = System.currentTimeMillis(), h = 3600000L;
        long[][] msgs = {{1, 72, 1}, {2, 60, 0}, {3, 1, 0}, {4, 2, 1}, {5, 0, 0}};
        for (long[] m : msgs) {
            sql("insert into t_wf_message (fid, fcreatedate) values (?, ?)", m[0], new Timestamp(now - m[1] * h - 1000));
            if (m[2] == 1) {
                sql("insert into t_wf_msg_receiver (fid, fmessageid) values (?, ?)", m[0] + 10, m[0]);
            }
        }
        HistoryRepairTaskParam param = param(2, 3);
        RepairMessageExecutor executor = new RepairMessageExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        assertEquals("1,2,4", ids("t_wf_message"));
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("1,4", ids("t_wf_message"));
    }
}
