// Stand-in for the host platform's TaskAndParticipantBatchUpdateParams: holds only what this project calls.
package kd.bos.workflow.engine.task;

import java.util.List;

public class TaskAndParticipantBatchUpdateParams {

    private final TaskInfo taskInfo;
    private final List<Long> participants;

    public TaskAndParticipantBatchUpdateParams(TaskInfo taskInfo, List<Long> participants) {
        this.taskInfo = taskInfo;
        this.participants = participants;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public List<Long> getParticipants() {
        return participants;
    }
}
