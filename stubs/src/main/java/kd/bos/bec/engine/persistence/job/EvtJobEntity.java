// Stand-in for the host platform's EvtJobEntity: holds only what this project calls.
package kd.bos.bec.engine.persistence.job;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A business event dispatch job (a row of evt_job). */
public class EvtJobEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public EvtJobEntity() {
        super("evt_job");
    }

    public void setBusinessKey(String businessKey) {
        set("businesskey", businessKey);
    }

    public void setLockExpirationTime(Date lockExpirationTime) {
        set("lockexpirationtime", lockExpirationTime);
    }

    public String getState() {
        return getStringValue("state");
    }

    public void setState(String state) {
        set("state", state);
    }
}
