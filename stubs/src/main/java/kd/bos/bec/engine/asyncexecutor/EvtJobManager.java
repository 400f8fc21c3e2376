// Stand-in for the host platform's EvtJobManager: holds only what this project calls.
package kd.bos.bec.engine.asyncexecutor;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

/** Creates event jobs and is the command context's access to the stored ones. */
public class EvtJobManager {

    private final ProcessEngineConfigurationImpl configuration;

    public EvtJobManager(ProcessEngineConfigurationImpl configuration) {
        this.configuration = configuration;
    }

    /** A new, unsaved dispatch job for the event described by params (eventNumber, entityNumber...). */
    public EvtJobEntity createEventDispatchJob(Map<String, Object> params, Map<String, Object> variables) {
        EvtJobEntity job = new EvtJobEntity();
        job.set("eventnumber", params.get("eventNumber"));
        job.set("entitynumber", params.get("entityNumber"));
        job.set("operation", params.get("operation"));
        job.set("params", JSON.toJSONString(params));
        job.setState(JobStateEnum.CREATED.getNumber());
        job.set("createdate", configuration.getClock().getCurrentTime());
        return job;
    }

    public EvtJobEntity findById(Long id) {
        return AbstractEntity.load("evt_job", id);
    }

    public EvtJobEntity update(EvtJobEntity job) {
        AbstractEntity.save(job);
        return job;
    }
}
