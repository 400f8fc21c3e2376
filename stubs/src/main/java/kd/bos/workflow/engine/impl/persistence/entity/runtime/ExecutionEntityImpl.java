// Stand-in for the host platform's ExecutionEntityImpl: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * An execution (a row of wf_execution; the process instance is the execution whose id is the
 * process instance id) and the engine's AgentExecution handed to plug-ins. Variables, the event
 * name, the current plug-in's params and the fields without a column live on the bean only.
 */
public class ExecutionEntityImpl extends AbstractEntity implements ExecutionEntity {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> variables = new HashMap<>();
    private Map<String, Object> currentWFPluginParams = new HashMap<>();
    private WorkflowElement currentFlowElement;
    private String eventName;

    public ExecutionEntityImpl() {
        super("wf_execution");
    }

    @Override
    public ExecutionEntityImpl clone() {
        ExecutionEntityImpl copy = copyTo(new ExecutionEntityImpl());
        copy.variables = new HashMap<>(variables);
        copy.currentWFPluginParams = new HashMap<>(currentWFPluginParams);
        copy.currentFlowElement = currentFlowElement;
        copy.eventName = eventName;
        return copy;
    }

    @Override
    public String getBusinessKey() {
        return getStringValue("businesskey");
    }

    @Override
    public void setBusinessKey(String businessKey) {
        set("businesskey", businessKey);
    }

    @Override
    public String getEntityNumber() {
        return getStringValue("entitynumber");
    }

    @Override
    public void setEntityNumber(String entityNumber) {
        set("entitynumber", entityNumber);
    }

    @Override
    public Long getProcessDefinitionId() {
        return getLongValue("processdefinitionid");
    }

    @Override
    public void setProcessDefinitionId(Long processDefinitionId) {
        set("processdefinitionid", processDefinitionId);
    }

    @Override
    public Long getProcessInstanceId() {
        return getLongValue("processinstanceid");
    }

    @Override
    public void setProcessInstanceId(Long processInstanceId) {
        set("processinstanceid", processInstanceId);
    }

    public String getActivityId() {
        return getStringValue("activityid");
    }

    @Override
    public void setActivityId(String activityId) {
        set("activityid", activityId);
    }

    @Override
    public ILocaleString getActivityName() {
        return getLocaleValue("activityname");
    }

    @Override
    public void setActivityName(ILocaleString activityName) {
        set("activityname", activityName);
    }

    @Override
    public void setName(ILocaleString name) {
        set("name", name);
    }

    @Override
    public void setSubject(ILocaleString subject) {
        set("subject", subject);
    }

    @Override
    public void setEntraBillName(ILocaleString entraBillName) {
        set("entrabillname", entraBillName);
    }

    @Override
    public void setBillNo(String billNo) {
        set("billno", billNo);
    }

    @Override
    public void setStartUserId(Long startUserId) {
        set("startuserid", startUserId);
    }

    @Override
    public void setSchemeId(Long schemeId) {
        set("schemeid", schemeId);
    }

    @Override
    public void setProcessDefinitionKey(String processDefinitionKey) {
        set("processdefinitionkey", processDefinitionKey);
    }

    @Override
    public void setProcessDefinitionName(String processDefinitionName) {
        set("processdefinitionname", processDefinitionName);
    }

    @Override
    public void setProcessDefinitionVersion(Integer processDefinitionVersion) {
        set("processdefinitionversion", processDefinitionVersion);
    }

    @Override
    public void setDeploymentId(Long deploymentId) {
        set("deploymentid", deploymentId);
    }

    @Override
    public void setDeleteReason(String deleteReason) {
        set("deletereason", deleteReason);
    }

    @Override
    public void setDescription(String description) {
        set("description", description);
    }

    @Override
    public void setMainOrgId(Long mainOrgId) {
        set("mainorgid", mainOrgId);
    }

    @Override
    public void setOrgUnit(Long orgUnit) {
        set("orgunit", orgUnit);
    }

    @Override
    public void setTestingPlanId(Long testingPlanId) {
        set("testingplanid", testingPlanId);
    }

    @Override
    public void setBizApp(String bizApp) {
        set("bizapp", bizApp);
    }

    public void setCurrentActInstId(Long currentActInstId) {
        set("currentactinstid", currentActInstId);
    }

    public void setCurrentTaskId(Long currentTaskId) {
        set("currenttaskid", currentTaskId);
    }

    public void setActive(boolean active) {
        set("active", active ? "1" : "0");
    }

    public void setScope(boolean scope) {
        set("scope", scope ? "1" : "0");
    }

    public void setParent(ExecutionEntity parent) {
        set("parentid", parent == null ? null : parent.getId());
    }

    public void setProcessInstance(ExecutionEntity processInstance) {
        set("processinstanceid", processInstance == null ? null : processInstance.getId());
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /** The element set on the execution, else the element of its activity in its process model. */
    @Override
    public WorkflowElement getCurrentFlowElement() {
        if (currentFlowElement == null && getActivityId() != null) {
            BpmnModel model = new RepositoryService().getBpmnModel(getProcessDefinitionId(), getProcessInstanceId());
            return model == null ? null : model.getFlowElement(getActivityId());
        }
        return currentFlowElement;
    }

    public void setCurrentFlowElement(WorkflowElement currentFlowElement) {
        this.currentFlowElement = currentFlowElement;
    }

    @Override
    public Map<String, Object> getCurrentWFPluginParams() {
        return currentWFPluginParams;
    }

    public void setCurrentWFPluginParams(Map<String, Object> currentWFPluginParams) {
        this.currentWFPluginParams = currentWFPluginParams;
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }
}
