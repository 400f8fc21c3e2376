// Stand-in for the host platform's IWorkflowPlugin: holds only what this project calls.
package kd.bos.workflow.engine.extitf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFValidationError;
import kd.bos.workflow.engine.task.Comment;

public interface IWorkflowPlugin {

    default void notify(AgentExecution execution) {
    }

    default void notifys(List<AgentExecution> executions) {
        for (AgentExecution execution : executions) {
            notify(execution);
        }
    }

    default void notifyByWithdraw(AgentExecution execution) {
    }

    default List<Long> calcUserIds(AgentExecution execution) {
        return new ArrayList<>();
    }

    default boolean hasTrueCondition(AgentExecution execution) {
        return false;
    }

    default boolean validate(DynamicObject billInfo, Map<String, Object> params) {
        return true;
    }

    default String[] getPushStatusInfo(String entityNumber, String businessKey) {
        return new String[0];
    }

    default Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> businessKeys) {
        return new HashMap<>();
    }

    default List<ProcessInstanceMainOrgView> hasViewFlowChartPermProcessInstance(ViewFlowChartPermParam param) {
        return param.getProcessInstanceOrgViewList();
    }

    default List<Comment> filterApprovalRecordByAuth(List<Comment> comments) {
        return comments;
    }

    default List<Comment> encryptedApprovalRecordByUserId(Long userId, List<Comment> comments) {
        return comments;
    }

    default void afterHandleTask(AgentTask task, String evtName, Map<String, Object> executeParam) {
    }

    default void afterCancelTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
    }

    default List<WFValidationError> validatePlugin(Map<String, Object> param) {
        return new ArrayList<>();
    }

    default List<WFCallActivityMultiInstDimensionItem> getCallActivityMultiInstDimensionValues(AgentExecution execution) {
        return new ArrayList<>();
    }

    default String getFreeFlowNodeKey(String nodeId) {
        return "freeflow_" + nodeId;
    }
}
