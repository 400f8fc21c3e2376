// Stand-in for the host platform's WFFlowNode: holds only what this project calls.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WFFlowNode extends WFFlowElement {

    private Map<String, WFExtendAttributeGroup> extAttrGroup = new LinkedHashMap<>();
    private final List<String> nextNodes = new ArrayList<>();

    public Map<String, WFExtendAttributeGroup> getExtAttrGroup() {
        return extAttrGroup;
    }

    public void setExtAttrGroup(Map<String, WFExtendAttributeGroup> extAttrGroup) {
        this.extAttrGroup = extAttrGroup;
    }

    /** The ids of the nodes that follow this one. */
    public List<String> getNextNodes() {
        return nextNodes;
    }

    public void addNextNode(WFFlowNode node) {
        nextNodes.add(node.getId());
    }
}
