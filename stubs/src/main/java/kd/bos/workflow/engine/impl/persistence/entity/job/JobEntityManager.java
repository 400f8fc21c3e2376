// Stand-in for the host platform's JobEntityManager: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** The command context's access to the jobs of the workflow database. */
public class JobEntityManager {

    public JobEntity findById(Long id) {
        return AbstractEntity.load("wf_job", id);
    }

    public JobEntity update(JobEntity job) {
        AbstractEntity.save(job);
        return job;
    }
}
