// Stand-in for the host platform's JobDAO: holds only what this project calls.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

/** Reads and writes engine jobs; every data source is the one stand-in database. */
public class JobDAO {

    public void insert(List<JobEntity> jobs, String operation, String entityNumber) {
        for (JobEntity job : jobs) {
            job.set("operation", operation);
            job.set("entitynumber", entityNumber);
            AbstractEntity.save(job);
        }
    }

    public JobEntity findById(long id, String dataSource) {
        return AbstractEntity.load("wf_job", id);
    }

    public void update(String dataSource, JobEntity job) {
        AbstractEntity.save(job);
    }
}
