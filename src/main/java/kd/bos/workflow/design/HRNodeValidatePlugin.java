/*
 * Design-time validation that checks each node of type "HRActivity" in the flow elements passed in
 * the parameter map. For every such node it adds an error when no participant is configured. It
 * adds a warning when the number of sequence flows leaving the node is not exactly one. Both
 * checks append to one shared list, and each entry takes the process number as its title and the
 * node name as its object.
 */
package kd.bos.workflow.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.engine.dynprocess.freeflow.WFValidationError;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * HR节点校验插件示例
 *
 */
public class HRNodeValidatePlugin implements IWorkflowPlugin {

    private static final Log logger = LogFactory.getLog(HRNodeValidatePlugin.class);

    /**
     * 流程设计期校验
     */
    @Override
    public List<WFValidationError> validatePlugin(Map<String, Object> param) {
        logger.info("HRNodeValidatePlugin_validatePlugin_start");
        List<WFValidationError> errors = new ArrayList<>();
        // 获取流程节点/连线信息 集合
        List<FlowElement> flowElements = (List<FlowElement>)param.get("flowElements");
        // Returning the empty list here means an absent or empty element list passes with no
        // findings.
        if (flowElements == null || flowElements.isEmpty()) {
            return errors;
        }
        
        String processNumber = (String)param.get("processNumber");
        logger.debug("HRNodeValidatePlugin start, processNumber: {}", processNumber);

        // Each matching node is checked on its own, so one node can add up to two entries: one
        // from the participant check and one from the outgoing-flow check.
        for (FlowElement element : flowElements) {
            // HRActivity类型的节点
            if (!"HRActivity".equals(element.getType())) {
                continue;
            }
            
            String nodeName = element.getName();
            String nodeId = element.getId(); 

            // 1. 校验节点参与人不能为空
            validateParticipant(errors, element, nodeName, processNumber);      
            // 2. 校验只能有一个出口
            validateOutgoingFlows(errors, flowElements, nodeId, nodeName, processNumber);      
        }
        
        logger.debug("HRNodeValidatePlugin end, error count: {}", errors.size());
        return errors;
    }

    /**
     * 校验节点参与人不能为空
     */
    private void validateParticipant(List<WFValidationError> errors, FlowElement element, String nodeName, String processNumber) {
        Object participant = element.getPropertyValue("participant");
        // A participant model whose list is null or empty counts the same as a missing property;
        // when present, the value is cast to ParticipatantModel.
        if (participant == null || ((ParticipatantModel)participant).getParticipant() == null 
                || ((ParticipatantModel)participant).getParticipant().isEmpty()) {
            WFValidationError error = new WFValidationError();
            error.setTitle(processNumber);
            error.setObjName(nodeName);
            error.setObjType("HRActivity");
            error.setInfo(String.format(
                    ResManager.loadKDString("HR节点「%s」未配置参与人", "HRNodeValidatePlugin_01", "bos-wf-unittest", new Object[0]), 
                    nodeName));
            // A missing participant is reported with severity "error", while the outgoing-flow
            // check below only reports "warning".
            error.setInfoType("error");
            errors.add(error);
        }
    }

    /**
     * 校验只能有一个出口
     */
    private void validateOutgoingFlows(List<WFValidationError> errors, List<FlowElement> flowElements,
                                       String nodeId, String nodeName, String processNumber) {
        // 计算出口连线
        int outgoingCount = 0;
        // Only SequenceFlow elements whose source reference equals this node's id are counted;
        // other element types are skipped.
        for (FlowElement fe : flowElements) {
            if (!(fe instanceof SequenceFlow)) {
                continue;
            }
            SequenceFlow sf = (SequenceFlow)fe;
            if (nodeId.equals(sf.getSourceRef())) {
                outgoingCount++;
            }
        }
        
        // HR节点出口线必须且只能有一条
        if (outgoingCount != 1) {
            WFValidationError error = new WFValidationError();
            error.setTitle(processNumber);
            error.setObjName(nodeName);
            error.setObjType("HRActivity");
            error.setInfo(String.format(
                    ResManager.loadKDString("HR节点「%1$s」出口线必须且只能有一条，当前有%2$s条", "HRNodeValidatePlugin_02", "bos-wf-unittest", new Object[0]), 
                    nodeName, outgoingCount));
            error.setInfoType("warning");
            errors.add(error);
        }
    }
}
