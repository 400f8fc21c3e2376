// Stand-in for the host platform's WorkflowServiceImpl: holds only what this project calls.
package kd.bos.workflow.service.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateResult;
import kd.bos.workflow.service.WorkflowService;

/** The workflow service of the stand-in engine. */
public class WorkflowServiceImpl implements WorkflowService, IWorkflowService {

    private static final WorkflowServiceImpl INSTANCE = new WorkflowServiceImpl();

    /** The most tasks one batch update takes. */
    private static final int MAX_BATCH_TASKS = 100;

    public static WorkflowServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public ManagementService getManagementService() {
        return new ManagementService();
    }

    @Override
    public RepositoryService getRepositoryService() {
        return new RepositoryService();
    }

    @Override
    public RuntimeService getRuntimeService() {
        return new RuntimeService();
    }

    @Override
    public TaskService getTaskService() {
        return new TaskService();
    }

    @Override
    public HistoryService getHistoryService() {
        return new HistoryService();
    }

    /**
     * Sets the name and subject given on each task and, when participants are given, replaces its
     * participants (their formatted names from the map). Tasks that do not exist are skipped.
     */
    @Override
    public TaskAndParticipantBatchUpdateResult batchUpdateTaskInfoAndParticipant(
            List<TaskAndParticipantBatchUpdateParams> params, Map<Long, ILocaleString> userNameFormatters) {
        ProcessEngines.REQUESTS.add(new Object[] {"batchUpdateTaskInfoAndParticipant", params, userNameFormatters});
        if (params.size() > MAX_BATCH_TASKS) {
            return new TaskAndParticipantBatchUpdateResult(String.format(
                    "At most %s tasks are updated at once, %s were given.", MAX_BATCH_TASKS, params.size()));
        }
        int updated = 0;
        for (TaskAndParticipantBatchUpdateParams param : params) {
            AbstractEntity given = (AbstractEntity) param.getTaskInfo();
            TaskEntityImpl task = AbstractEntity.load("wf_task", given.getId());
            if (task == null) {
                continue;
            }
            for (String field : new String[] {"name", "subject"}) {
                if (given.get(field) != null) {
                    task.set(field, given.get(field));
                }
            }
            AbstractEntity.save(task);
            if (param.getParticipants() != null && !param.getParticipants().isEmpty()) {
                DeleteServiceHelper.delete("wf_identitylink", new QFilter[] {new QFilter("taskid", "=", task.getId())});
                for (Long userId : param.getParticipants()) {
                    IdentityLinkEntity link = new IdentityLinkEntity();
                    link.set("taskid", task.getId());
                    link.set("processinstanceid", task.get("processinstanceid"));
                    link.set("userid", userId);
                    link.set("type", "participant");
                    link.set("usernameformatter", userNameFormatters == null ? null : userNameFormatters.get(userId));
                    AbstractEntity.save(link);
                }
            }
            updated++;
        }
        return new TaskAndParticipantBatchUpdateResult(String.format("%s of %s tasks updated.", updated, params.size()));
    }
}
