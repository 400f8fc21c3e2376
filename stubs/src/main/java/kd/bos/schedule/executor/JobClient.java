// Stand-in for the host platform's JobClient: holds only what this project calls.
package kd.bos.schedule.executor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.schedule.api.JobInfo;

public class JobClient {
    private static final List<JobInfo> DISPATCHED = new CopyOnWriteArrayList<>();

    // hands the job to the scheduler (recorded here); the answer is its task id, the job's id (one is given if unset)
    public static String dispatch(JobInfo jobInfo) {
        if (jobInfo.getId() == null) {
            jobInfo.setId(UUID.randomUUID().toString());
        }
        DISPATCHED.add(jobInfo);
        return jobInfo.getId();
    }

    // the jobs dispatched so far, in order
    public static List<JobInfo> getDispatched() {
        return DISPATCHED;
    }
}
