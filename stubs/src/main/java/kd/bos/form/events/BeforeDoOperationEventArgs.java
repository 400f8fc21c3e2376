// Stand-in for the host platform's BeforeDoOperationEventArgs: holds only what this project calls.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(FormOperate source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    // whether a plug-in cancelled the operation
    public boolean isCancel() {
        return cancel;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    // the message a plug-in gave with the cancel
    public String getCancelMessage() {
        return cancelMessage;
    }
}
