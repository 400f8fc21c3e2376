// Stand-in for the host platform's TaskEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.task.TaskInfo;

public interface TaskEntity extends TaskInfo {

    void setName(ILocaleString name);

    void setSubject(ILocaleString subject);
}
