// Stand-in for the host platform's AgentExecution: holds only what this project calls.
package kd.bos.workflow.api;

import java.util.Map;

public interface AgentExecution {

    Long getId();

    String getBusinessKey();

    String getEntityNumber();

    Long getProcessDefinitionId();

    Long getProcessInstanceId();

    String getEventName();

    WorkflowElement getCurrentFlowElement();

    Map<String, Object> getCurrentWFPluginParams();

    Object getVariable(String name);

    void setVariable(String name, Object value);
}
