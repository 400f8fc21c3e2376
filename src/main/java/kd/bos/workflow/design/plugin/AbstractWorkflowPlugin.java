/*
 * Gives workflow form plug-ins typed access to their view's controls and to the engine services.
 * Each service getter looks the workflow service up again through ServiceFactory on every call and
 * asks it for one service, so the plug-in caches nothing and subclasses call only the getter they
 * need.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Base of the workflow maintenance form plug-ins: the form plug-in events, the controls of its
 * view and the engine services of the workflow service.
 */
public abstract class AbstractWorkflowPlugin extends AbstractFormPlugin {

	/**
	 * T is inferred from the caller's assignment target, and nothing here checks that the control
	 * under key has that type.
	 */
	public <T extends Control> T getControl(String key) {
		return getView().getControl(key);
	}

	/**
	 * Private, so subclasses reach the engine only through the five getters below.
	 */
	private WorkflowService getWorkflowService() {
		return ServiceFactory.getService(WorkflowService.class);
	}

	protected ManagementService getManagementService() {
		return getWorkflowService().getManagementService();
	}

	protected RepositoryService getRepositoryService() {
		return getWorkflowService().getRepositoryService();
	}

	protected RuntimeService getRuntimeService() {
		return getWorkflowService().getRuntimeService();
	}

	protected TaskService getTaskService() {
		return getWorkflowService().getTaskService();
	}

	protected HistoryService getHistoryService() {
		return getWorkflowService().getHistoryService();
	}
}
