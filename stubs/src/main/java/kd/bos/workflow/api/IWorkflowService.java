// Stand-in for the host platform's IWorkflowService: holds only what this project calls.
package kd.bos.workflow.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateResult;

public interface IWorkflowService {

    TaskAndParticipantBatchUpdateResult batchUpdateTaskInfoAndParticipant(
            List<TaskAndParticipantBatchUpdateParams> params, Map<Long, ILocaleString> userNameFormatters);
}
