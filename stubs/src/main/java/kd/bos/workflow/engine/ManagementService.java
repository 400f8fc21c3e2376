// Stand-in for the host platform's ManagementService: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * Engine maintenance. A dynamic configuration scheme (a row of wf_dynconfigscheme) belongs to a
 * definition and may carry its own model resource.
 */
public class ManagementService {

    /** The scheme's own model, else its definition's model; cached under the scheme. */
    public BpmnModel getDynamicConfigSchemeBpmnModel(Long schemeId) {
        String key = "scheme_" + schemeId;
        BpmnModel model = RepositoryService.cache().get(key);
        DynamicObject scheme = model == null ? BusinessDataServiceHelper.loadSingle(schemeId, "wf_dynconfigscheme") : null;
        if (scheme != null) {
            RepositoryService repository = new RepositoryService();
            long resourceId = scheme.getLong("resourceid");
            model = resourceId != 0L ? repository.modelOfResource(resourceId)
                    : repository.modelOfDefinition(scheme.getLong("processdefinitionid"));
            if (model != null) {
                RepositoryService.cache().put(key, model);
            }
        }
        return model;
    }

    public void removeBPMNModelCacheByScheme(Long schemeId) {
        RepositoryService.cache().remove("scheme_" + schemeId);
    }

    public void removeBPMNModelCacheByProcessInstance(Long processInstanceId) {
        RepositoryService.cache().remove("procinst_" + processInstanceId);
    }

    public void fixProcInstSchemeIdByProcDefId(Set<Long> processDefinitionIds) {
        ProcessEngines.record("fixProcInstSchemeIdByProcDefId", processDefinitionIds);
    }

    public void revokeSuspendProcessInstancesByIds(Long id, String opinion) {
        ProcessEngines.record("revokeSuspendProcessInstancesByIds", id, opinion);
    }
}
