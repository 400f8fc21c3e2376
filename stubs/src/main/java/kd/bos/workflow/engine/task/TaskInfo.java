// Stand-in for the host platform's TaskInfo: holds only what this project calls.
package kd.bos.workflow.engine.task;

public interface TaskInfo {

    Long getExecutionId();
}
