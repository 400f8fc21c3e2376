// Stand-in for the host platform's JobUtil: holds only what this project calls.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

/** Sends jobs to the message queue; the stand-in queue is the list SENT, which tests read. */
public class JobUtil {

    public static final List<JobEntity> SENT = new CopyOnWriteArrayList<>();

    public static void sendJobToMQ(JobEntity job) {
        SENT.add(job);
    }
}
