// Stand-in for the host platform's WFProcess: holds only what this project calls.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;

public class WFProcess {

    private Map<String, WFExtendAttributeGroup> extAttrGroup = new LinkedHashMap<>();
    private final List<WFFlowElement> flowElements = new ArrayList<>();
    private final List<String> nextNodes = new ArrayList<>();

    /** The free-flow view of a process model: its elements, ext attribute groups and flows. */
    public static WFProcess of(Process process) {
        WFProcess wfProcess = new WFProcess();
        wfProcess.extAttrGroup = WFExtendAttributeGroup.groups(process.getProperties().get("extAttrGroup"));
        for (FlowElement element : process.getFlowElements()) {
            WFFlowElement wfElement = new WFFlowElement();
            if (element instanceof FlowNode) {
                WFFlowNode node = new WFFlowNode();
                node.setExtAttrGroup(WFExtendAttributeGroup.groups(element.getPropertyValue("extAttrGroup")));
                for (SequenceFlow flow : ((FlowNode) element).getOutgoingFlows()) {
                    node.getNextNodes().add(flow.getTargetRef());
                }
                if (element instanceof StartEvent) {
                    wfProcess.nextNodes.add(element.getId());
                }
                wfElement = node;
            }
            wfElement.setId(element.getId());
            wfElement.setName(element.getName() == null ? null : new LocaleString(element.getName()));
            wfProcess.flowElements.add(wfElement);
        }
        return wfProcess;
    }

    public Map<String, WFExtendAttributeGroup> getExtAttrGroup() {
        return extAttrGroup;
    }

    public List<WFFlowElement> getFlowElements() {
        return flowElements;
    }

    /** The ids of the nodes the process starts with. */
    public List<String> getNextNodes() {
        return nextNodes;
    }

    public void addNextNode(WFFlowNode node) {
        nextNodes.add(node.getId());
    }
}
