// Stand-in for the host platform's FlowNode: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public class FlowNode extends FlowElement {

    private final List<SequenceFlow> incomingFlows = new ArrayList<>();
    private final List<SequenceFlow> outgoingFlows = new ArrayList<>();

    public List<SequenceFlow> getIncomingFlows() {
        return incomingFlows;
    }

    public List<SequenceFlow> getOutgoingFlows() {
        return outgoingFlows;
    }
}
