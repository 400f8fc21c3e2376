/*
 * Approval engine sub-plugin whose rights check returns null for any entity map and user.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.engine.IApprovalEngineSubPlugin;

public class ApprovalEngineSubPluginOkTest implements IApprovalEngineSubPlugin{
    protected Log logger = LogFactory.getLog(this.getClass());

    @Override
    public Map<String, List<Object>> executeCheckingRight(Map<String, List<Object>> entityInfos, Long userId) {
        return null;
    }

}
