// Stand-in for the host platform's WorkflowServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntityImpl;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.task.TaskInfo;

/** The workflow services for business applications. */
public class WorkflowServiceHelper {

    public static TaskInfo findTaskById(Long taskId) {
        return AbstractEntity.load("wf_task", taskId);
    }

    /** The approval records (comments) of the business key's process instances, grouped by activity. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        Map<String, ApprovalRecordGroup> groups = new LinkedHashMap<>();
        List<CommentEntityImpl> comments = AbstractEntity.find("wf_hicomment",
                new QFilter[] {new QFilter("processinstanceid", "in", processInstanceIds(businessKey))}, "id");
        for (CommentEntityImpl comment : comments) {
            String activityId = (String) comment.get("activityid");
            groups.computeIfAbsent(activityId, ApprovalRecordGroup::new).comments.add(comment);
        }
        return new ArrayList<>(groups.values());
    }

    /** The newest process instance of the business key, or null. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        List<Object> ids = processInstanceIds(businessKey);
        return ids.isEmpty() ? null : Long.valueOf(ids.get(0).toString());
    }

    private static List<Object> processInstanceIds(String businessKey) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_hiprocinst", "processinstanceid",
                new QFilter[] {new QFilter("businesskey", "=", businessKey)}, "createdate desc", -1)) {
            ids.add(row.get("processinstanceid"));
        }
        return ids;
    }

    /** The pre-computation record of the process instance (a row of wf_precomputorrecord), or null. */
    public static IPreComputorRecord getPreComputorRecord(Long processInstanceId) {
        for (DynamicObject row : QueryServiceHelper.query("wf_precomputorrecord", "pcrdata",
                new QFilter[] {new QFilter("processinstanceid", "=", processInstanceId)})) {
            String data = row.getString("pcrdata");
            return () -> data;
        }
        return null;
    }

    /** The process of the definition with the key (number) and version; the latest version when null. */
    public static WFProcess getProcessInfo(String processNumber, Integer version) {
        ProcessDefinitionEntity def = version == null ? new RepositoryService().getLatestProcessDefinitionByKey(processNumber)
                : AbstractEntity.<ProcessDefinitionEntity>find("wf_processdefinition", new QFilter[] {
                    new QFilter("key", "=", processNumber), new QFilter("version", "=", version)}, null)
                        .stream().findFirst().orElse(null);
        return def == null ? null : processOf(def);
    }

    /** The process that the operation on the bill starts: the latest enabled definition of its entity and operation. */
    public static WFProcess getProcessInfo(DynamicObject bill, String operation) {
        ProcessDefinitionEntity def = AbstractEntity.<ProcessDefinitionEntity>find("wf_processdefinition",
                new QFilter[] {new QFilter("entitynumber", "=", bill.getDynamicObjectType().getName()),
                    new QFilter("operation", "=", operation), new QFilter("enable", "=", "enable")}, "version desc")
                .stream().findFirst().orElse(null);
        return def == null ? null : processOf(def);
    }

    public static List<WFFlowElement> getProcessElements(String processNumber, Integer version) {
        WFProcess process = getProcessInfo(processNumber, version);
        return process == null ? new ArrayList<>() : process.getFlowElements();
    }

    public static ProcessDefinitionInfo getProcessDefinitionInfoById(Long processDefinitionId) {
        ProcessDefinitionEntity def = AbstractEntity.load("wf_processdefinition", processDefinitionId);
        return def == null ? null : new ProcessDefinitionInfo((String) def.get("key"),
                def.get("version") == null ? null : ((Number) def.get("version")).intValue());
    }

    private static WFProcess processOf(ProcessDefinitionEntity def) {
        BpmnModel model = new RepositoryService().getBpmnModel(def.getId(), null);
        return model == null ? null : WFProcess.of(model.getMainProcess());
    }

    /** The approval records of one activity. */
    private static class ApprovalRecordGroup implements IApprovalRecordGroup {

        private final String activityId;
        private final List<CommentEntityImpl> comments = new ArrayList<>();

        ApprovalRecordGroup(String activityId) {
            this.activityId = activityId;
        }

        @Override
        public String toString() {
            return activityId + comments;
        }
    }
}
