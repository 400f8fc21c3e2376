// Stand-in for the host platform's ScheduleJobAddedNotification: holds only what this project calls.
package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.CommandContextCloseListener;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

/** Sends its job to the queue once the command context that saved it closes. */
public class ScheduleJobAddedNotification implements CommandContextCloseListener {

    private final JobEntity job;

    public ScheduleJobAddedNotification(JobEntity job) {
        this.job = job;
    }

    @Override
    public void closed(CommandContext commandContext) {
        JobUtil.sendJobToMQ(job);
    }
}
