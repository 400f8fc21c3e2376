// Stand-in for the host platform's EvtJobDAO: holds only what this project calls.
package kd.bos.bec.engine;

import java.util.List;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Reads and writes event jobs; every data source is the one stand-in database. */
public class EvtJobDAO {

    public void insert(List<EvtJobEntity> jobs, String operation, String entityNumber, String dbRouteKey) {
        for (EvtJobEntity job : jobs) {
            job.set("operation", operation);
            job.set("entitynumber", entityNumber);
            job.set("dbroute", dbRouteKey);
            AbstractEntity.save(job);
        }
    }

    public EvtJobEntity findById(long id, String dataSource) {
        return AbstractEntity.load("evt_job", id);
    }

    public void update(String dataSource, EvtJobEntity job) {
        AbstractEntity.save(job);
    }
}
