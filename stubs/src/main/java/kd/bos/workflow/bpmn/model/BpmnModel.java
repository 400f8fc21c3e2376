// Stand-in for the host platform's BpmnModel: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

public class BpmnModel {

    private Process mainProcess;

    public Process getMainProcess() {
        return mainProcess;
    }

    public void setMainProcess(Process mainProcess) {
        this.mainProcess = mainProcess;
    }

    public FlowElement getFlowElement(String id) {
        return mainProcess == null ? null : mainProcess.getFlowElement(id);
    }
}
