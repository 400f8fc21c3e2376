/*
 * Withdraw callback that logs entry and exit and can be made to fail. When the plugin parameters
 * hold iserror equal to the string "1", dividing by zero throws ArithmeticException, so the end
 * log is never written.
 */
package kd.bos.workflow.testing;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 插件接口测试类E
 */
public class ExtItfTestingPluginE implements IWorkflowPlugin {

	private Log log = LogFactory.getLog(this.getClass());

	public void notifyByWithdraw(AgentExecution execution) {
		// A null execution is logged with id 0, and the next line then ends the call.
		log.debug("begin kd.bos.workflow.testing.ExtItfTestingPluginE.notifyByWithdraw(AgentExecution execution) execution :" + (execution == null ? 0 :execution.getId()));
		if (execution == null) return;
		Map<String, Object> params = execution.getCurrentWFPluginParams();
		if (params != null && "1".equals(params.get("iserror"))) {
			int i = 1 / 0;
		}
		log.debug("end kd.bos.workflow.testing.ExtItfTestingPluginE.notifyByWithdraw(AgentExecution execution) execution :" + (execution == null ? 0 :execution.getId()));
	}

}
