/*
 * Expression parser extension that, for the execution's business key, loads all approval record
 * groups, the process instance id and its pre-computation record, and returns the approval record
 * groups' string form.
 */
package kd.bos.workflow.unittest.plugin;

import java.util.List;

import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.rule.ext.IExtExpressionParse;

public class ExtPropTest implements IExtExpressionParse{
    @Override
    public Object parseExpression(AgentExecution agentExecution, Object o) {
        String businessKey = agentExecution.getBusinessKey();
        String entityNumber = agentExecution.getEntityNumber();

        List<IApprovalRecordGroup> approvalRecordGroups = WorkflowServiceHelper.getAllApprovalRecord(businessKey);

        Long procInstId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(businessKey);
        IPreComputorRecord preComputorRecord = WorkflowServiceHelper.getPreComputorRecord(procInstId);
        String pcrData = preComputorRecord.getPcrData();

        // The second parameter is not read, so the result depends only on the business key of the
        // execution.
        return approvalRecordGroups.toString();
    }
}
