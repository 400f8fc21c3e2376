// Stand-in for the host platform's TaskEntityImpl: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;

/** A running task (a row of wf_task) and the engine's AgentTask. */
public class TaskEntityImpl extends AbstractEntity implements TaskEntity, AgentTask {

    private static final long serialVersionUID = 1L;

    public TaskEntityImpl() {
        super("wf_task");
    }

    /** The task as it was, rebuilt from its historic task. */
    public TaskEntityImpl(HistoricTaskInstanceEntity hisTask) {
        this();
        for (String field : new String[] {"id", "processinstanceid", "processdefinitionid", "executionid",
                "taskdefinitionkey", "name", "subject", "businesskey", "entitynumber", "createdate"}) {
            set(field, hisTask.get(field));
        }
    }

    @Override
    public Long getExecutionId() {
        return getLongValue("executionid");
    }

    @Override
    public String getTaskDefinitionKey() {
        return getStringValue("taskdefinitionkey");
    }

    @Override
    public void setName(ILocaleString name) {
        set("name", name);
    }

    @Override
    public void setSubject(ILocaleString subject) {
        set("subject", subject);
    }
}
