/*
 * Checks the SMS quantity history executor. With no quantity rows it returns TOHANDLE, and with
 * one row it throws and keeps the config rows. Once two rows exist it finishes and deletes the
 * three msg.sms create-date keys from t_wf_confcenter.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class HistorySmsUsedQuantityExecutorTest {

    @Test
    void endsByQuantityRows() throws Exception {
        reset();
        HistorySmsUsedQuantityExecutor executor = new HistorySmsUsedQuantityExecutor();
        HistoryRepairTaskParam param = param(2, 2);
        assertEquals(RepairTaskState.TOHANDLE, executor.execute(param).getState());
        // The key "other", id 4, is the control row that must survive the final run.
        String[] keys = {"msg.sms.msgcreatedate", "msg.sms.himsgcreatedate", "msg.sms.failmsgcreatedate", "other"};
        for (int i = 0; i < keys.length; i++) {
            sql("insert into t_wf_confcenter (fid, ftype, fkey, fvalue) values (?, 'message', ?, "
                    + "'2024-01-01 00:00:00')", i + 1, keys[i]);
        }
        sql("insert into t_wf_smsusingquantity (fid, fsmsnumber) values (1, '5')");
        // The failed run leaves all four config rows in place.
        assertThrows(WFMessageServiceException.class, () -> executor.execute(param));
        assertEquals("1,2,3,4", ids("t_wf_confcenter"));
        sql("insert into t_wf_smsusingquantity (fid, fsmsnumber) values (2, '7')");
        step(executor, param, RepairTaskState.FINISHED);
        assertEquals("4", ids("t_wf_confcenter"));
    }
}
