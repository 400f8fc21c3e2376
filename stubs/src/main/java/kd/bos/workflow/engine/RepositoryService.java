// Stand-in for the host platform's RepositoryService: holds only what this project calls.
package kd.bos.workflow.engine;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.impl.persistence.deploy.ProcessDefinitionCache;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

/**
 * Definitions, models and resources. A definition's model is the JSON of its resource (resourceid),
 * parsed by DesignerModelUtil and kept in the engine's process definition cache.
 */
public class RepositoryService {

    static ProcessDefinitionCache cache() {
        return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getProcessDefinitionCache();
    }

    public ResourceEntity getResourceById(Long id) {
        return AbstractEntity.load("wf_resource", id);
    }

    /** The model of the definition, or of the instance's definition when no definition id is given. */
    public BpmnModel getBpmnModel(Long procDefId, Long procInstId) {
        String key = procDefId != null ? "procdef_" + procDefId : "procinst_" + procInstId;
        BpmnModel model = cache().get(key);
        if (model == null) {
            Long defId = procDefId != null ? procDefId : processDefinitionIdOf(procInstId);
            model = defId == null ? null : modelOfDefinition(defId);
            if (model != null) {
                cache().put(key, model);
            }
        }
        return model;
    }

    BpmnModel modelOfDefinition(Long procDefId) {
        ProcessDefinitionEntity def = AbstractEntity.load("wf_processdefinition", procDefId);
        return def == null || def.getResourceId() == null ? null : modelOfResource(def.getResourceId());
    }

    BpmnModel modelOfResource(Long resourceId) {
        ResourceEntity resource = getResourceById(resourceId);
        return resource == null || resource.getData() == null ? null : DesignerModelUtil.getBpmnModel(resource.getData());
    }

    private Long processDefinitionIdOf(Long procInstId) {
        ExecutionEntityImpl instance = AbstractEntity.load("wf_execution", procInstId);
        if (instance != null) {
            return instance.getProcessDefinitionId();
        }
        HistoricProcessInstanceEntity hiInstance = AbstractEntity.load("wf_hiprocinst", procInstId);
        return hiInstance == null ? null : hiInstance.getProcessDefinitionId();
    }

    /** Deletes the executions, tasks and participants of the instance. */
    public void deleteAllRuntimeDatasByProcessInstanceId(Long procInstId) {
        QFilter[] filters = {new QFilter("processinstanceid", "=", procInstId)};
        DeleteServiceHelper.delete("wf_identitylink", filters);
        DeleteServiceHelper.delete("wf_task", filters);
        DeleteServiceHelper.delete("wf_execution", filters);
        cache().remove("procinst_" + procInstId);
    }

    /** An engine entity as its bean, any other entity as a DynamicObject; null when there is no such row. */
    public Object findEntityById(Long id, String entityNumber, String... selectFields) {
        if (AbstractEntity.isEngineEntity(entityNumber)) {
            return AbstractEntity.load(entityNumber, id, selectFields);
        }
        return BusinessDataServiceHelper.loadSingle(id, entityNumber);
    }

    /** Saves any engine entity; a saved resource may change models, so the model cache is emptied. */
    public void saveOrUpdateEntity(AbstractEntity entity) {
        AbstractEntity.save(entity);
        if (entity instanceof ResourceEntity) {
            cache().clear();
        }
    }

    public ProcessDefinitionEntity getLatestProcessDefinitionByKey(String key) {
        return AbstractEntity.<ProcessDefinitionEntity>find("wf_processdefinition",
                new QFilter[] {new QFilter("key", "=", key)}, "version desc").stream().findFirst().orElse(null);
    }
}
