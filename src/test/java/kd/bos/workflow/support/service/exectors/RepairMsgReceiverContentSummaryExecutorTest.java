/*
 * Checks that the executor fills each receiver's localized content summary and content url from
 * its message. It walks back one window at a time and carries its place in the require map. Tags
 * are stripped from the summary, and 300 x's become 251 x's plus "...". Receivers whose message is
 * missing are deleted, and a config-center flag is set when the walk completes.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class RepairMsgReceiverContentSummaryExecutorTest {

    @Test
    void copiesSummariesWindowByWindow() throws Exception {
        reset();
        message(1, "<p>Hello <b>world</b></p>");
        message(2, "x".repeat(300));
        // Receiver 13 points at message 9, which does not exist, and receiver 11 is 40 hours old,
        // outside the first window.
        HistoryRepairTaskParam param = receivers(new long[][] {{11, 1, 40}, {12, 2, 1}, {13, 9, 2}}, 2);
        RepairMsgReceiverContentSummaryExecutor executor = new RepairMsgReceiverContentSummaryExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        // After the first step receiver 13 is gone and 12 is summarized, while 11 has no localized
        // row yet.
        assertEquals("11,12", ids("t_wf_msg_receiver"));
        assertEquals("x".repeat(251) + "...", summary(12));
        assertEquals("0", one("select count(1) v from t_wf_msg_receiver_l where fid = 11"));
        // More rounds let the walk reach the 40-hour-old receiver before it finishes.
        param.setTimes(5);
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("Hello world", summary(11));
        assertEquals("u1", one("select fcontenturl v from t_wf_msg_receiver where fid = 11"));
        assertEquals("true", WfConfigurationUtil.getConfigCenterVal("msg.msgreceiver.repaireMsgContentSummaryFinish"));
    }

    @Test
    void passesAFullBatchOfOneInstantAndKeepsReceiversWhenMessagesCannotBeRead() throws Exception {
        reset();
        message(1, "a");
        message(2, "b");
        // Receivers 12 to 14 share one create time, more rows than the batch of 2.
        HistoryRepairTaskParam param = receivers(new long[][] {{11, 1, 2}, {12, 2, 1}, {13, 2, 1}, {14, 2, 1}}, 1);
        RepairMsgReceiverContentSummaryExecutor executor = new RepairMsgReceiverContentSummaryExecutor();
        step(executor, param, RepairTaskState.RUNNING);
        HistoryRepairTaskParam failing = param(2, 1);
        failing.setRequire(new HashMap<>(param.getRequire()));
        sql("alter table t_wf_message rename to t_wf_message_off");
        // With the message table renamed the step still reports RUNNING rather than throwing, and
        // no receiver is deleted.
        step(executor, failing, RepairTaskState.RUNNING);
        sql("alter table t_wf_message_off rename to t_wf_message");
        assertEquals("11,12,13,14", ids("t_wf_msg_receiver"));
        param.setTimes(3);
        step(executor, param, RepairTaskState.FINISHED);
        // The final run resumes from the require the failing run never touched and fills the
        // content url for all four receivers.
        assertEquals("4", one("select count(1) v from t_wf_msg_receiver where fcontenturl is not null"));
    }

    // Each row: receiver id, message id, age in hours. The walk goes back one day a window.
    private static HistoryRepairTaskParam receivers(long[][] rows, int times) {
        // Times are cut to whole seconds so receivers of the same age share an exact instant.
        long now = System.currentTimeMillis() / 1000 * 1000, h = 3600000L;
        for (long[] r : rows) {
            sql("insert into t_wf_msg_receiver (fid, fmessageid, fcreatedate) values (?, ?, ?)", r[0], r[1],
                    new Timestamp(now - r[2] * h));
        }
        Map<String, Object> require = new HashMap<>();
        require.put("limitDays", "1");
        HistoryRepairTaskParam param = param(2, times);
        param.setRequire(require);
        return param;
    }

    private static void message(long id, String content) {
        sql("insert into t_wf_message (fid, fcontenturl) values (?, ?)", id, "u" + id);
        sql("insert into t_wf_message_l (fid, flocaleid, fcontent) values (?, 'zh_CN', ?)", id, content);
    }

    private static String summary(long id) {
        return one("select fcontent_summary v from t_wf_msg_receiver_l where fid = ?", id);
    }
}
