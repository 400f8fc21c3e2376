/*
 * Checks that the approval-success plugin ignores other custom events. For approvalsuccess it
 * marks the event successful, shows a message naming its class and registers a 3000 client
 * callback under its own name. Only that callback name closes the view.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalSuccessCustomEvent;
import org.junit.jupiter.api.Test;

class ApprovalSuccessCustomEventTestPluginTest {

    @Test
    void customEventAndCallBack() {
        FormView view = new FormView();
        view.addPlugin(new ApprovalSuccessCustomEventTestPlugin());
        view.customEvent(new CustomEventArgs("other"));
        assertTrue(view.getShown().isEmpty());
        ApprovalSuccessCustomEvent event = new ApprovalSuccessCustomEvent("approvalsuccess");
        view.customEvent(event);
        assertTrue(event.isExecuteSuccess());
        assertEquals(List.of("kd.bos.workflow.unittest.plugin.taskcenter.ApprovalSuccessCustomEventTestPlugin success."),
            view.getShown("message"));
        assertEquals(Map.of("approvalSuccessCustomEventTestPlugin", 3000), view.getClientCallBacks());
        // An unrelated callback name leaves the view open.
        view.clientCallBack("other");
        assertFalse(view.isClosed());
        view.clientCallBack("approvalSuccessCustomEventTestPlugin");
        assertTrue(view.isClosed());
    }
}
