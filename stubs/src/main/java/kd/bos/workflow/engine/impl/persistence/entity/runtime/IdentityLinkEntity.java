// Stand-in for the host platform's IdentityLinkEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A participant of a task (a row of wf_identitylink). */
public class IdentityLinkEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public IdentityLinkEntity() {
        super("wf_identitylink");
    }

    public String getTrustName() {
        return getStringValue("trustname");
    }

    public ILocaleString getUserName() {
        return getLocaleValue("username");
    }

    public ILocaleString getUserNameFormatter() {
        return getLocaleValue("usernameformatter");
    }
}
