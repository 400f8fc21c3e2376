// Stand-in for the host platform's AgentTask: holds only what this project calls.
package kd.bos.workflow.api;

public interface AgentTask {

    Long getId();

    String getTaskDefinitionKey();
}
