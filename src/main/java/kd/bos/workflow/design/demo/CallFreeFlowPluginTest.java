/*
 * Builds a free-flow plan of three chained call-subprocess nodes when the workflow engine notifies
 * this plugin, and saves it as JSON in a process variable. notify first looks up the main
 * process's first user task id. It then calls initWFCallActivity three times, passing in the id of
 * the node built just before. Each node gets the same subprocess binding plus a decisionOptions
 * list in its extProps. The first node can only reject to the first user task, while later nodes
 * can also reject to the node before them.
 */
package kd.bos.workflow.design.demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCallActivity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 自由流插件示例：依次构造三个调用子流程节点，序列化后写入流程变量
 */
public class CallFreeFlowPluginTest implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        WFProcess wfProcess = new WFProcess();
        String firstUserTaskId = this.getFirstUserTaskId(execution);
        // Starts as null so that the first node gets no RejectBefore option.
        String lastedNodeId=null;

        WFCallActivity wFCallActivity = this.initWFCallActivity(wfProcess,lastedNodeId,firstUserTaskId);
        // Only the first node is attached to wfProcess itself; the others hang off their
        // predecessor, giving the chain wfProcess → node 1 → node 2 → node 3.
        wfProcess.addNextNode(wFCallActivity);
        // The id of the node just built becomes the RejectBefore target of the next node.
        lastedNodeId=wFCallActivity.getId();

        WFCallActivity wFCallActivity2 = this.initWFCallActivity(wfProcess,lastedNodeId,firstUserTaskId);
        wFCallActivity.addNextNode(wFCallActivity2);
        lastedNodeId=wFCallActivity2.getId();

        WFCallActivity wFCallActivity3 = this.initWFCallActivity(wfProcess,lastedNodeId,firstUserTaskId);
        // The third node's id is not kept because no further node follows it.
        wFCallActivity2.addNextNode(wFCallActivity3);

        // The variable key is derived from the id of the flow element that fired this plugin, so
        // each such element gets its own stored plan.
        String variableName=getFreeFlowNodeKey(execution.getCurrentFlowElement().getId());
        // 初始化变量
        execution.setVariable(variableName, SerializationUtils.toJsonString(wfProcess));
    }

    private String getFirstUserTaskId(AgentExecution execution) {
        // 获取主流程的第一个审批节点
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // The model is resolved by both definition id and instance id, so it is the one this
        // running instance uses.
        BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(execution.getProcessDefinitionId(),
                execution.getProcessInstanceId());
        UserTask firstUserTask = BpmnModelUtil.getFirstUserTask(bpmnModel.getMainProcess());
        // This id becomes the RejectFirst target on every node built in notify.
        return firstUserTask.getId();
    }

    /**
     * Returns a node bound to a fixed subprocess, with up to two reject options in extProps. For
     * node 2, lastedNodeId is node 1's id, so its options are [RejectFirst (default), RejectBefore
     * → node 1].
     */
    private WFCallActivity initWFCallActivity(WFProcess wfProcess,String lastedNodeId,String firstUserTaskId){
        // 构造调用子流程节点
        WFCallActivity wfCallActivity = new WFCallActivity(wfProcess);
        wfCallActivity.setName(
                WfMultiLangUtils.getMultiLangValue(ResManager.loadKDString("自由流子流程", "FreeFlowPlugin_62", "bos-wf-unittest")));
        wfCallActivity.setEntityNumber("wf_freeflow_demo");
        wfCallActivity.setCalledWay("bindByProdefId");
        wfCallActivity.setEntityName(ResManager.loadKDString("安全等级", "FreeFlowPlugin_63", "bos-wf-unittest"));
        wfCallActivity.setEntityId("1=GRLON7VY+K");
        wfCallActivity.setBlockMainProcess(false);
        wfCallActivity.setCallProcessName(ResManager.loadKDString("安全等级审批流程", "FreeFlowPlugin_64", "bos-wf-unittest"));
        wfCallActivity.setCallProcessId(1639877019439212544L);
        wfCallActivity.setCallProcessNumber("sample_wf_freeflow_demo_audit_3");
        // 增加决策选项参数,可根据业务需求,动态计算决策项
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        // RejectFirst is added only when a first user task id was found, and it is the default
        // choice.
        if(WfUtils.isNotEmpty(firstUserTaskId)){
            // RejectFirst:驳回到第一个审批节点
            WFDecisionOption decisionOption = new WFDecisionOption();
            // 决策项类型:驳回
            decisionOption.setAuditType("reject");
            // 默认决策项
            decisionOption.setDefaultDecision(true);
            //决策编码
            decisionOption.setNumber("RejectFirst");
            //决策名称
            decisionOption.setName(
                    WfUtils.getPromptWordLocaleString("驳回到人工节点", "FreeFlowPlugin_17", "bos-wf-unittest"));

            // Holds one target here, although the option accepts several reject nodes.
            List<WFRejectNodesModel> rejectOptions = new ArrayList<>(4);
            //选择第一个审批节点
            WFRejectNodesModel rejectNodesModel = new WFRejectNodesModel();
            rejectNodesModel.setItemId(firstUserTaskId);
            rejectOptions.add(rejectNodesModel);
            // 设置驳回到的节点(支持多个)
            decisionOption.setRejectOptions(rejectOptions);
            decisionOptions.add(decisionOption);
        }

        // Non-empty only for the second and third nodes, because notify passes null for the first.
        if(WfUtils.isNotEmpty(lastedNodeId)){
            //RejectBefore:决策编码
            WFDecisionOption decisionOption1 = new WFDecisionOption();
            decisionOption1.setAuditType("reject");
            // Not the default, so RejectFirst stays the default when both options are present.
            decisionOption1.setDefaultDecision(false);
            decisionOption1.setNumber("RejectBefore");
            decisionOption1.setName(
                    WfUtils.getPromptWordLocaleString("驳回上一节点", "FreeFlowPlugin_18", "bos-wf-unittest"));
            List<WFRejectNodesModel> rejectOptions = new ArrayList<>(4);
            //选择上一节点
            WFRejectNodesModel rejectNodesModel2 = new WFRejectNodesModel();
            rejectNodesModel2.setItemId(lastedNodeId);
            rejectOptions.add(rejectNodesModel2);
            decisionOption1.setRejectOptions(rejectOptions);
            decisionOptions.add(decisionOption1);
        }

        Map<String, Object> extProps = new HashMap<>(4);
        // The options reach the node only through this extProps key; an empty list is still stored
        // when neither condition held.
        extProps.put("decisionOptions",decisionOptions);
        wfCallActivity.setExtProps(extProps);
        return wfCallActivity;
    }
}
