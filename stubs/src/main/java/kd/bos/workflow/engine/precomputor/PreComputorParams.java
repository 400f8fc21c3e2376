// Stand-in for the host platform's PreComputorParams: holds only what this project calls.
package kd.bos.workflow.engine.precomputor;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PreComputorParams {

    private final Long processInstanceId;
    private final Long processDefinitionId;
    private final DynamicObject businessObject;
    private final Map<String, String> nodeAssign;
    private final String currentNodeId;

    public PreComputorParams(Long processInstanceId, Long processDefinitionId, DynamicObject businessObject,
            Map<String, String> nodeAssign, String currentNodeId) {
        this.processInstanceId = processInstanceId;
        this.processDefinitionId = processDefinitionId;
        this.businessObject = businessObject;
        this.nodeAssign = nodeAssign;
        this.currentNodeId = currentNodeId;
    }
}
