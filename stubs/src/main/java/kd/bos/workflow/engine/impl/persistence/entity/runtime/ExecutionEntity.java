// Stand-in for the host platform's ExecutionEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.api.AgentExecution;

public interface ExecutionEntity extends AgentExecution {

    ILocaleString getActivityName();

    void setBusinessKey(String businessKey);

    void setProcessDefinitionId(Long processDefinitionId);

    void setProcessDefinitionKey(String processDefinitionKey);

    void setProcessDefinitionName(String processDefinitionName);

    void setProcessDefinitionVersion(Integer processDefinitionVersion);

    void setDeploymentId(Long deploymentId);

    void setProcessInstanceId(Long processInstanceId);

    void setDeleteReason(String deleteReason);

    void setName(ILocaleString name);

    void setDescription(String description);

    void setStartUserId(Long startUserId);

    void setActivityId(String activityId);

    void setActivityName(ILocaleString activityName);

    void setSubject(ILocaleString subject);

    void setEntraBillName(ILocaleString entraBillName);

    void setEntityNumber(String entityNumber);

    void setBillNo(String billNo);

    void setSchemeId(Long schemeId);

    void setMainOrgId(Long mainOrgId);

    void setOrgUnit(Long orgUnit);

    void setTestingPlanId(Long testingPlanId);

    void setBizApp(String bizApp);
}
