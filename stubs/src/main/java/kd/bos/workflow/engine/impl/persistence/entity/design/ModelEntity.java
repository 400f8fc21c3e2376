// Stand-in for the host platform's ModelEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A process model being designed (a row of wf_model); its JSON is the resource BPMNXMLID. */
public class ModelEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public ModelEntity() {
        super("wf_model");
    }

    public Long getBPMNXMLID() {
        return getLongValue("bpmnxmlid");
    }

    public String getType() {
        return getStringValue("type");
    }
}
