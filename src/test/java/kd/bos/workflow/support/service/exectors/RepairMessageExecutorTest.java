/*
 * Checks that the executor deletes messages that have no receiver. It walks back through create
 * time in windows and carries its position between calls in the require map. The second test pins
 * two edge cases: a full page of rows sharing one instant must not stall the walk, and a failed
 * receiver read must delete nothing.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairMessageExecutorTest {

    @Test
    void deletesMessagesWithoutReceiversWindowByWindow() throws Exception {
        reset();
        // Messages 3 and 5 are young and have no receiver, 2 has no receiver but is 60 hours old,
        // and 1 and 4 have receivers.
        messages(new long[][] {{1, 72, 1}, {2, 60, 0}, {3, 1, 0}, {4, 2, 1}, {5, 0, 0}});
        HistoryRepairTaskParam param = param(2, 3);
        RepairMessageExecutor executor = new RepairMessageExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        // The first call reaches only the recent messages, so 3 and 5 go and 2 waits for a later
        // window.
        assertEquals("1,2,4", ids("t_wf_message"));
        // Continuing from the carried require deletes 2 and finishes; 1 and 4 stay because they
        // have receivers.
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("1,4", ids("t_wf_message"));
    }

    @Test
    void passesAFullPageOfOneInstantAndDeletesNothingWhenReceiversCannotBeRead() throws Exception {
        reset();
        // Messages 2 and 3 share one create time and fill a page of 2; message 4 is the only one
        // without a receiver.
        messages(new long[][] {{1, 2, 1}, {2, 1, 1}, {3, 1, 1}, {4, 1, 0}});
        HistoryRepairTaskParam param = param(2, 1);
        RepairMessageExecutor executor = new RepairMessageExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        String kept = ids("t_wf_message");
        sql("alter table t_wf_msg_receiver rename to t_wf_msg_receiver_off");
        HistoryRepairTaskParam failing = param(2, 1);
        // The failing run gets its own copy of require, so whatever it writes cannot change the
        // cursor that param carries into the final run.
        failing.setRequire(new HashMap<>(param.getRequire()));
        assertThrows(RuntimeException.class, () -> executor.execute(failing));
        sql("alter table t_wf_msg_receiver_off rename to t_wf_msg_receiver");
        // Renaming the receiver table makes the read fail, and the throw must leave every message
        // in place.
        assertEquals(kept, ids("t_wf_message"));
        param.setTimes(3);
        step(executor, param, RepairTaskState.FINISHED);
        // With three rounds the walk gets past the shared instant and removes message 4.
        assertEquals("1,2,3", ids("t_wf_message"));
    }

    // Each row: message id, its age in hours, and 1 when it has a receiver.
    private static void messages(long[][] msgs) {
        // now is cut to whole seconds so messages of equal age get identical timestamps; the extra
        // second keeps them strictly in the past.
        long now = System.currentTimeMillis() / 1000 * 1000, h = 3600000L;
        for (long[] m : msgs) {
            sql("insert into t_wf_message (fid, fcreatedate) values (?, ?)", m[0], new Timestamp(now - m[1] * h - 1000));
            if (m[2] == 1) {
                sql("insert into t_wf_msg_receiver (fid, fmessageid) values (?, ?)", m[0] + 10, m[0]);
            }
        }
    }
}
