// Stand-in for the host platform's ProcessDefinitionEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A deployed process (a row of wf_processdefinition): its key (number), version and model resource. */
public class ProcessDefinitionEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public ProcessDefinitionEntity() {
        super("wf_processdefinition");
    }

    public Long getResourceId() {
        return getLongValue("resourceid");
    }

    public String getType() {
        return getStringValue("type");
    }
}
