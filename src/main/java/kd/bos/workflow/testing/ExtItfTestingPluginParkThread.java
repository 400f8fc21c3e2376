package kd.bos.workflow.testing;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 停放线程
 */
public class ExtItfTestingPluginParkThread implements IWorkflowPlugin {

	private Log log = LogFactory.getLog(this.getClass());

	public void notify(AgentExecution execution) {
		log.debug("kd.bos.workflow.testing.ExtItfTestingPluginParkThread.notify(AgentExecution execution) execution :" + (execution == null ? 0 :execution.getId()));
		try {
			// Blocks the calling thread for 36,000,000 ms, i.e. ten hours. An interrupt is logged and
			// kept on the thread, and the method then returns.
			Thread.sleep(36000000);
		} catch (InterruptedException e) {
			log.warn("ExtItfTestingPluginParkThread.sleep发生异常，e = ", e);
			Thread.currentThread().interrupt();
		}
	}
}
