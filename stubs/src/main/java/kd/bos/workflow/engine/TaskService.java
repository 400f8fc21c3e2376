// Stand-in for the host platform's TaskService: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Tasks and their approval records. */
public class TaskService {

    public void repairComment(Date startDate, Date endDate) {
        ProcessEngines.record("repairComment", startDate, endDate);
    }

    /** Whether the current user, a participant of the running task, may add a signer to it. */
    public boolean canAddSign(long taskId) {
        return QueryServiceHelper.exists("wf_task", new QFilter[] {new QFilter("id", "=", taskId)})
                && QueryServiceHelper.exists("wf_identitylink", new QFilter[] {new QFilter("taskid", "=", taskId),
                    new QFilter("userid", "=", RequestContext.get().getCurrUserId())});
    }
}
