// Stand-in for the host platform's IPreComputorRecordItem: holds only what this project calls.
package kd.bos.workflow.engine.precomputor;

import java.util.List;

public interface IPreComputorRecordItem {

    String getNodeId();

    List<Long> getAssignee();
}
