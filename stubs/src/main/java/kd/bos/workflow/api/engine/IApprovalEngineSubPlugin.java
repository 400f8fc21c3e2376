// Stand-in for the host platform's IApprovalEngineSubPlugin: holds only what this project calls.
package kd.bos.workflow.api.engine;

import java.util.List;
import java.util.Map;

public interface IApprovalEngineSubPlugin {

    Map<String, List<Object>> executeCheckingRight(Map<String, List<Object>> entityInfos, Long userId);
}
