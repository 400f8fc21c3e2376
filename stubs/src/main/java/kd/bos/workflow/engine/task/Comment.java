// Stand-in for the host platform's Comment: holds only what this project calls.
package kd.bos.workflow.engine.task;

public interface Comment {

    Long getUserId();

    String getResultName();

    void setResultName(String resultName);

    String getAssignee();

    void setAssignee(String assignee);

    String getMessage();

    void setMessage(String message);
}
