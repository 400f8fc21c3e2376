// Stand-in for the host platform's StartEvent: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

public class StartEvent extends FlowNode {

    private boolean interrupting = true;

    public boolean isInterrupting() {
        return interrupting;
    }

    public void setInterrupting(boolean interrupting) {
        this.interrupting = interrupting;
    }
}
