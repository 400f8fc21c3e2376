// Stand-in for the host platform's ParticipantScopeParams: holds only what this project calls.
package kd.bos.workflow.engine.precomputor;

import kd.bos.dataentity.entity.DynamicObject;

public class ParticipantScopeParams {

    private final Long processDefinitionId;
    private final String schemeId;
    private final Long processInstanceId;
    private final String preNodeId;
    private final Long taskId;
    private final String formId;
    private final DynamicObject businessObject;

    public ParticipantScopeParams(Long processDefinitionId, String schemeId, Long processInstanceId, String preNodeId,
            Long taskId, String formId, DynamicObject businessObject) {
        this.processDefinitionId = processDefinitionId;
        this.schemeId = schemeId;
        this.processInstanceId = processInstanceId;
        this.preNodeId = preNodeId;
        this.taskId = taskId;
        this.formId = formId;
        this.businessObject = businessObject;
    }
}
