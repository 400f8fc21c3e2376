// Stand-in for the host platform's WorkflowElement: holds only what this project calls.
package kd.bos.workflow.api;

public interface WorkflowElement {

    String getId();

    Object getPropertyValue(String key);
}
