// Stand-in for the host platform's ApprovalSuccessCustomEvent: holds only what this project calls.
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;

public class ApprovalSuccessCustomEvent extends CustomEventArgs {
    private boolean executeSuccess;

    public ApprovalSuccessCustomEvent(String key) {
        super(key);
    }

    // whether the plug-in reported its action as done
    public boolean isExecuteSuccess() {
        return executeSuccess;
    }

    public void setExecuteSuccess(boolean executeSuccess) {
        this.executeSuccess = executeSuccess;
    }
}
