// Stand-in for the host platform's Process: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.workflow.domain.model.NodeForkJoinModel;

public class Process {

    private String id;
    private String number;
    private String name;
    private boolean isSetNextAssignee;
    private Map<String, Object> properties = new LinkedHashMap<>();
    private final List<FlowElement> flowElementList = new ArrayList<>();
    private final Map<String, FlowElement> flowElementMap = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetNextAssigneeValue() {
        return isSetNextAssignee;
    }

    public void setSetNextAssignee(boolean isSetNextAssignee) {
        this.isSetNextAssignee = isSetNextAssignee;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public List<FlowElement> getFlowElements() {
        return flowElementList;
    }

    public FlowElement getFlowElement(String id) {
        return flowElementMap.get(id);
    }

    /** A sequence flow is hooked to its source and target nodes, so add the nodes first. */
    public void addFlowElement(FlowElement element) {
        flowElementList.add(element);
        flowElementMap.put(element.getId(), element);
        if (element instanceof SequenceFlow) {
            SequenceFlow flow = (SequenceFlow) element;
            if (getFlowElement(flow.getSourceRef()) instanceof FlowNode) {
                ((FlowNode) getFlowElement(flow.getSourceRef())).getOutgoingFlows().add(flow);
            }
            if (getFlowElement(flow.getTargetRef()) instanceof FlowNode) {
                ((FlowNode) getFlowElement(flow.getTargetRef())).getIncomingFlows().add(flow);
            }
        }
    }

    /**
     * Walks the nodes from those without incoming flows. A node with several outgoing flows is a fork,
     * one with several incoming flows a join (it closes the innermost open fork). The fork structure
     * of a node is the ids of the forks it lies in, outermost first, joined by "/". Only nodes inside
     * a fork, forks and joins are listed.
     */
    @SuppressWarnings("unchecked")
    public Map<String, NodeForkJoinModel> getForkJoinModels() {
        Map<String, NodeForkJoinModel> models = new LinkedHashMap<>();
        Set<String> visited = new HashSet<>();
        Deque<Object[]> queue = new ArrayDeque<>();
        for (FlowElement element : flowElementList) {
            if (element instanceof FlowNode && ((FlowNode) element).getIncomingFlows().isEmpty()) {
                queue.add(new Object[] { element, new ArrayList<String>() });
            }
        }
        while (!queue.isEmpty()) {
            Object[] item = queue.poll();
            FlowNode node = (FlowNode) item[0];
            if (!visited.add(node.getId())) {
                continue;
            }
            List<String> forks = new ArrayList<>((List<String>) item[1]);
            boolean join = node.getIncomingFlows().size() > 1;
            boolean fork = node.getOutgoingFlows().size() > 1;
            if (join && !forks.isEmpty()) {
                forks.remove(forks.size() - 1);
            }
            if (fork || join || !forks.isEmpty()) {
                models.put(node.getId(), new NodeForkJoinModel(String.join("/", forks), fork, join));
            }
            if (fork) {
                forks.add(node.getId());
            }
            for (SequenceFlow flow : node.getOutgoingFlows()) {
                if (getFlowElement(flow.getTargetRef()) instanceof FlowNode) {
                    queue.add(new Object[] { getFlowElement(flow.getTargetRef()), forks });
                }
            }
        }
        return models;
    }
}
