// Stand-in for the host platform's JobEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** An asynchronous engine job (a row of wf_job, table t_wf_jobrecord). */
public class JobEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public JobEntity() {
        super("wf_job");
    }

    public String getState() {
        return getStringValue("state");
    }

    public void setState(String state) {
        set("state", state);
    }
}
