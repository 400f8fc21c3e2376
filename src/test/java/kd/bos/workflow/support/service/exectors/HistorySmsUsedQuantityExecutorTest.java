package kd.bos.workflow.support.service.exectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class HistorySmsUsedQuantityExecutorTest {

    @Test
    void endsByQuantityRows() {
        StandInDatabase.reset();
        HistorySmsUsedQuantityExecutor executor = new HistorySmsUsedQuantityExecutor();
        HistoryRepairTaskParam param = new HistoryRepairTaskParam();
        param.setLimitSize(2);
        param.setTimes(2);
        assertEquals(RepairTaskState.TOHANDLE, executor.execute(param).getState());
        String[] keys = {"msg.sms.msgcreatedate", "msg.sms.himsgcreatedate", "msg.sms.failmsgcreatedate", "other"};
        for (int i = 0; i < keys.length; i++) {
            DB.execute(DBRoute.workflow, "insert into t_wf_confcenter (fid, ftype, fkey, fvalue) values (?, 'message', ?, "
                    + "'2024-01-01 00:00:00')", i + 1, keys[i]);
        }
        DB.execute(DBRoute.workflow, "insert into t_wf_smsusingquantity (fid, fsmsnumber) values (1, '5')");
        assertThrows(WFMessageServiceException.class, () -> executor.execute(param));
        assertEquals(4L, confRows());
        DB.execute(DBRoute.workflow, "insert into t_wf_smsusingquantity (fid, fsmsnumber) values (2, '7')");
        assertEquals(RepairTaskState.FINISHED, executor.execute(param).getState());
        assertEquals(1L, confRows());
    }

    private static long confRows() {
        return DB.queryDataSet("c", DBRoute.workflow, "select count(1) c from t_wf_confcenter").iterator().next().getLong("c");
    }
}
