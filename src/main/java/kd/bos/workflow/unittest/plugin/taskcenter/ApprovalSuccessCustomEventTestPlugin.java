/*
 * Handles the approval-success custom event by showing a message, marking the event as executed
 * successfully and scheduling a client callback after 3000 ms. When that callback arrives,
 * clientCallBack closes the view; the two methods are linked only by the shared callback name
 * string.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalSuccessCustomEvent;

/**
 * 审批通过后动作执行插件-前端自定义动作单元测试
 */
public class ApprovalSuccessCustomEventTestPlugin extends AbstractFormPlugin {
        
        @Override
        public void customEvent(CustomEventArgs e) {
            // Any other custom event passes through untouched, so neither the success flag nor the
            // delayed close is set for it.
            if(!(e instanceof ApprovalSuccessCustomEvent)) {
                return;
            }
            ApprovalSuccessCustomEvent event = (ApprovalSuccessCustomEvent)e;
            this.getView().showMessage("kd.bos.workflow.unittest.plugin.taskcenter.ApprovalSuccessCustomEventTestPlugin success.");
            event.setExecuteSuccess(true);
            // 延时后通过客户端回调关闭页面
            this.getView().addClientCallBack("approvalSuccessCustomEventTestPlugin", 3000);
        }
        
        @Override
        public void clientCallBack(ClientCallBackEvent event) {
            // The name must match the one registered in customEvent exactly; other callbacks leave
            // the view open.
            if("approvalSuccessCustomEventTestPlugin".equals(event.getName())){
                this.getView().close();
            }
        }
}
