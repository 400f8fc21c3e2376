// Stand-in for the host platform's WFCallActivity: holds only what this project calls.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.Map;

public class WFCallActivity extends WFFlowNode {

    private String entityNumber;
    private String calledWay;
    private String entityName;
    private String entityId;
    private boolean blockMainProcess;
    private String callProcessName;
    private long callProcessId;
    private String callProcessNumber;
    private Map<String, Object> extProps;

    /** The node joins the process's elements with the next free id, CallActivity1, CallActivity2... */
    public WFCallActivity(WFProcess process) {
        setId("CallActivity" + (process.getFlowElements().size() + 1));
        process.getFlowElements().add(this);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getCalledWay() {
        return calledWay;
    }

    public void setCalledWay(String calledWay) {
        this.calledWay = calledWay;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public boolean isBlockMainProcess() {
        return blockMainProcess;
    }

    public void setBlockMainProcess(boolean blockMainProcess) {
        this.blockMainProcess = blockMainProcess;
    }

    public String getCallProcessName() {
        return callProcessName;
    }

    public void setCallProcessName(String callProcessName) {
        this.callProcessName = callProcessName;
    }

    public long getCallProcessId() {
        return callProcessId;
    }

    public void setCallProcessId(long callProcessId) {
        this.callProcessId = callProcessId;
    }

    public String getCallProcessNumber() {
        return callProcessNumber;
    }

    public void setCallProcessNumber(String callProcessNumber) {
        this.callProcessNumber = callProcessNumber;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }
}
