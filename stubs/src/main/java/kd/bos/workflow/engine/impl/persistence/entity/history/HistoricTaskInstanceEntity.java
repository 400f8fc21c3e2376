// Stand-in for the host platform's HistoricTaskInstanceEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A task as history keeps it (a row of wf_hitaskinst). */
public class HistoricTaskInstanceEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public HistoricTaskInstanceEntity() {
        super("wf_hitaskinst");
    }
}
