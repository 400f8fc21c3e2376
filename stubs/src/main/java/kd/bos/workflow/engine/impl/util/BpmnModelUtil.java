// Stand-in for the host platform's BpmnModelUtil: holds only what this project calls.
package kd.bos.workflow.engine.impl.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;

public class BpmnModelUtil {

    public static boolean instanceofYunzhijiaTask(String type) {
        return "YunzhijiaTask".equals(type);
    }

    /** The first user task reached from the start events along the sequence flows, or null. */
    public static UserTask getFirstUserTask(Process process) {
        Deque<FlowElement> queue = new ArrayDeque<>();
        for (FlowElement element : process.getFlowElements()) {
            if (element instanceof StartEvent) {
                queue.add(element);
            }
        }
        Set<String> visited = new HashSet<>();
        while (!queue.isEmpty()) {
            FlowElement element = queue.poll();
            if (element instanceof UserTask) {
                return (UserTask) element;
            }
            if (element instanceof FlowNode && visited.add(element.getId())) {
                for (SequenceFlow flow : ((FlowNode) element).getOutgoingFlows()) {
                    FlowElement target = process.getFlowElement(flow.getTargetRef());
                    if (target != null) {
                        queue.add(target);
                    }
                }
            }
        }
        return null;
    }
}
