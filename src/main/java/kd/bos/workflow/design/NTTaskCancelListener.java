/*
 * Task-cancellation hook that only logs the cancelled task's id and task definition key; the event
 * name and parameter map are not used.
 */
package kd.bos.workflow.design;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class NTTaskCancelListener implements IWorkflowPlugin {

	private static Log logger = LogFactory.getLog(NTTaskCancelListener.class);

	@Override
	public void afterCancelTask(AgentTask agentTask, String eventName, Map<String,Object> params) {
		logger.info(String.format("afterCancelTask:%s,%s", agentTask.getId(), agentTask.getTaskDefinitionKey()));
	}

}
