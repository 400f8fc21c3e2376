/*
 * Form plugin that lets a user run bulk workflow operations from a toolbar. One button submits a
 * given number of bills and can start a chosen process. The other updates data over a date range
 * for a given user count. Clicks arrive through itemClick, which reads the form's model fields and
 * passes them to the runtime service from the workflow service factory. The toolbar listener must
 * be registered in registerListener before any click is delivered.
 */
package kd.bos.workflow.dataimport.plugin;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class PerformanceDataImportPlugin extends AbstractWorkflowPlugin{

	private static final String SUBMIT = "submit";
	private static final String UPDATE = "update";
	private static final String TOOLBARAP = "toolbarap";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration itemClick is never called for the toolbar buttons.
		Toolbar toolbar = this.getControl(TOOLBARAP); 
		toolbar.addItemClickListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		if (SUBMIT.equals(evt.getItemKey())) {
			// The quantity is cast to int, so the "dataqty" field must hold an Integer value.
			batchSubmitAndStartProcess((int) getModel().getValue("dataqty"), (String) getModel().getValue("process"));
		} else if (UPDATE.equals(evt.getItemKey())) {
			batchUpdate((Date) getModel().getValue("start"), (Date) getModel().getValue("end"), (int) getModel().getValue("useramount"));
		}
	}

	private void batchSubmitAndStartProcess(int dataqty, String process) {
		String procdefid = null;
		// The key "msg", in any letter case, skips the lookup and passes "-1" as the definition
		// id, while a null or empty key leaves the id null.
		if ("msg".equalsIgnoreCase(process)) {
			procdefid =  "-1";
		} else {
			if (process != null && process.length() > 0) {
				procdefid = findProcdefid(process);
			}
		}
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		RuntimeService runtimeService = wfService.getRuntimeService();
		runtimeService.batchSubmitBill(dataqty, procdefid);
		getView().showSuccessNotification("successfully submit bill.");
	}

	private void batchUpdate(Date start, Date end, int userAmount) {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		RuntimeService runtimeService = wfService.getRuntimeService();
		runtimeService.updateForBatchAutoImport(start, end, userAmount);
	}

	private static String findProcdefid(String process) {
		WorkflowService service = ServiceFactory.getService(WorkflowService.class);
		// Takes the latest definition for the key, so the submitted bills use the newest version
		// of that process.
		ProcessDefinitionEntity proDefEntity = service.getRepositoryService().getLatestProcessDefinitionByKey(process);
		return proDefEntity.getId().toString();
	}

}
