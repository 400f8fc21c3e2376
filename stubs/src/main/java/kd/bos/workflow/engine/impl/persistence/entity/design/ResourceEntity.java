// Stand-in for the host platform's ResourceEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A stored resource (a row of wf_resource); for models its data is the process model JSON. */
public class ResourceEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public ResourceEntity() {
        super("wf_resource");
    }

    public String getData() {
        return getStringValue("data");
    }

    public void setData(String data) {
        set("data", data);
    }
}
