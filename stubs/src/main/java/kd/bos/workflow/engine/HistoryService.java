// Stand-in for the host platform's HistoryService: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;

/** What the engine keeps of process instances and their activities. */
public class HistoryService {

    /** The activities of the instance in the order they ran. */
    public List<HistoricActivityInstanceEntity> getHistoricActivityByProcessInstanceId(Long processInstanceId) {
        return AbstractEntity.find("wf_hiactinst",
                new QFilter[] {new QFilter("processinstanceid", "=", processInstanceId)}, "step, id");
    }

    /** Deletes the executions, tasks and participants left of instances that have ended. */
    public void deleteFinishedProcessDatas() {
        List<Object> ended = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_hiprocinst", "processinstanceid",
                new QFilter[] {new QFilter("endtime", "is not null", null)})) {
            ended.add(row.get("processinstanceid"));
        }
        QFilter[] filters = {new QFilter("processinstanceid", "in", ended)};
        DeleteServiceHelper.delete("wf_identitylink", filters);
        DeleteServiceHelper.delete("wf_task", filters);
        DeleteServiceHelper.delete("wf_execution", filters);
    }
}
