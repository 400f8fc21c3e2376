/*
 * Checks that NTProcessPlugin.notify sends exactly one message built from the execution and its
 * process definition, and that a non-numeric business key makes it throw before anything is sent.
 * The stored model carries an extAttrGroup property, and the message content is expected to
 * reshape it into a map keyed by group number, with each entry holding attributes and number.
 */
package kd.bos.workflow.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class NTProcessPluginTest {

    @Test
    void notifySendsMessage() {
        // Shared static state is cleared first because SENT and the database are class-level and
        // would otherwise carry over messages and rows from other tests.
        StandInDatabase.reset();
        ProcessEngines.reset();
        MessageCenterServiceHelper.SENT.clear();
        // The recipient is expected to be the current user, so the user ids must equal the single
        // id 7.
        RequestContext.get().setCurrUserId(7L);
        DB.execute(DBRoute.workflow, "insert into t_wf_resource (fid, fdata) values (1, ?)",
                "{\"id\":\"p\",\"type\":\"Process\",\"properties\":{\"extAttrGroup\":{\"g\":{\"x\":\"y\"}}}}");
        // Definition 10 points at resource 1, and the execution below uses id 10 so that notify
        // can reach the model.
        DB.execute(DBRoute.workflow, "insert into t_wf_procdef (fid, fkey, fversion, fresourceid) values (10, 'p3', 2, 1)");
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        execution.setProcessDefinitionId(10L);
        execution.setProcessInstanceId(20L);
        // The business key "30" parses to the nest bill id 30 that is asserted below.
        execution.setBusinessKey("30");
        new NTProcessPlugin().notify(execution);
        assertEquals(1, MessageCenterServiceHelper.SENT.size());
        MessageInfo message = MessageCenterServiceHelper.SENT.get(0);
        assertEquals(Collections.singletonList(7L), message.getUserIds());
        assertEquals("from NTProcessPlugin procInstId is 20", message.getTitle());
        assertEquals("{\"g\":{\"attributes\":{\"x\":\"y\"},\"number\":\"g\"}}", message.getMessageContent().getLocaleValue());
        assertEquals(30L, message.getNestBillId());
        execution.setBusinessKey("x");
        // The key "x" fails long parsing, and the count staying at 1 shows nothing was sent before
        // the exception.
        assertThrows(NumberFormatException.class, () -> new NTProcessPlugin().notify(execution));
        assertEquals(1, MessageCenterServiceHelper.SENT.size());
    }
}
