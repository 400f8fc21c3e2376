// Stand-in for the host platform's HistoricActivityInstanceEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** One activity run of a process instance (a row of wf_hiactinst); open while it has no end time. */
public class HistoricActivityInstanceEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public HistoricActivityInstanceEntity() {
        super("wf_hiactinst");
    }

    public Long getProcessInstanceId() {
        return getLongValue("processinstanceid");
    }

    public Long getProcessDefinitionId() {
        return getLongValue("processdefinitionid");
    }

    public Long getExecutionId() {
        return getLongValue("executionid");
    }

    public String getActivityId() {
        return getStringValue("activityid");
    }

    public String getActivityType() {
        return getStringValue("activitytype");
    }

    public ILocaleString getActivityName() {
        return getLocaleValue("activityname");
    }

    public Long getTaskId() {
        return getLongValue("taskid");
    }

    public Long getParentTaskId() {
        return getLongValue("parenttaskid");
    }

    public int getStep() {
        Long step = getLongValue("step");
        return step == null ? 0 : step.intValue();
    }

    public Date getEndTime() {
        return getDateValue("endtime");
    }
}
