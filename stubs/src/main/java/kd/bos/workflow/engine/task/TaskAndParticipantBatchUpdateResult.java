// Stand-in for the host platform's TaskAndParticipantBatchUpdateResult: holds only what this project calls.
package kd.bos.workflow.engine.task;

public class TaskAndParticipantBatchUpdateResult {

    private final String message;

    public TaskAndParticipantBatchUpdateResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
