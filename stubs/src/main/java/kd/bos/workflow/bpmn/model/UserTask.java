// Stand-in for the host platform's UserTask: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

public class UserTask extends FlowNode {
}
