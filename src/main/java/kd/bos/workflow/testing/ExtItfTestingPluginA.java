package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntityImpl;
import kd.bos.workflow.engine.task.Comment;

/**
 * 插件接口测试类A
 */
public class ExtItfTestingPluginA implements IWorkflowPlugin {

	private Log log = LogFactory.getLog(this.getClass());
	private static final String REASON = "reason";
	/**
	 * Returned as-is by getPushStatusInfo, so every caller shares this same static array.
	 */
	private static String[] infos = new String[] { "Pushed down: 2 standard purchase requisition", "Start time: 2021-05-05 14:50:00" , "Completion time: 2021-05-15 10:00:00" };

	/**
	 * After the task is processed
	 * @param task
	 * @param evtName
	 * @param executeParam
	 */
	@Override
	public void afterHandleTask(AgentTask task, String evtName, Map<String, Object> executeParam) {
		log.debug("kd.bos.workflow.testing.ExtItfTestingPluginA.afterHandleTask(AgentTask, String, Map<String, Object>) task :"
				+ task + "; evtName :" + evtName + ";executeParam :" + executeParam);
	}

	/**
	 * The extended plug-in is responsible for recalculating the processors of the current processing activity.
	 * @return List<Long> Userid of the handler
	 */
	@Override
	public List<Long> calcUserIds(AgentExecution execution) {
		// Always returns these two fixed user ids, whatever the event.
		List<Long> participants = new ArrayList<>();
		participants.add(76039528L);
		participants.add(11532634L);
		log.debug("event-name:" + execution.getEventName());
		// Variables are written only on this event. variable-0 is always "success", while
		// variable-1 and variable-2 copy var1 and var2 only when those are set.
		if ("calculateParticipants".equals(execution.getEventName())){
			log.debug("setVariable...");
			execution.setVariable("variable-0", "success");
			Object variable = execution.getVariable("var1");
			if (variable!=null){
				execution.setVariable("variable-1", variable);
			}
			variable = execution.getVariable("var2");
			if (variable!=null){
				execution.setVariable("variable-2", variable);
			}
		}
		logElementProperty(execution);
		return participants;
	}

	/**
	 * Logs the element's class, id and a fixed set of properties, each tagged with the business
	 * key. It does nothing when the execution or element is null.
	 */
	private void logElementProperty(AgentExecution execution) {
		if (execution != null) {
			String businessKey = execution.getBusinessKey();
			WorkflowElement element = execution.getCurrentFlowElement();
			if (element != null) {

				log.debug(element.getClass().getCanonicalName());

				log.debug(String.format("businessKey: %s, id: %s", businessKey, element.getId()));
				// These casts assume string properties; any other type throws ClassCastException.
				// decisionOptions is read as Object, so it logs whatever its type.
				String name = (String) element.getPropertyValue("name");
				log.debug(String.format("businessKey: %s, name: %s", businessKey, name));
				String number = (String) element.getPropertyValue("number");
				log.debug(String.format("businessKey: %s, number: %s", businessKey, number));

				String documentation = (String) element.getPropertyValue("documentation");
				log.debug(String.format("businessKey: %s, documentation: %s", businessKey, documentation));

				String bizIdentifyKey = (String) element.getPropertyValue("bizIdentifyKey");
				log.debug(String.format("businessKey: %s, bizIdentifyKey: %s", businessKey, bizIdentifyKey));

				String formKey = (String) element.getPropertyValue("billSetting.formKey");
				log.debug(String.format("businessKey: %s, formKey: %s", businessKey, formKey));

				Object decisionOptions = element.getPropertyValue("decisionOptions");
				log.debug(String.format("businessKey: %s, decisionOptions: %s", businessKey, decisionOptions));

			}
		}
	}

	/**
	 * Has matching running conditions
	 * @return True execution is continued below, false is not done.
	 */
	public boolean hasTrueCondition(AgentExecution execution) {
		logElementProperty(execution);
		// Always true, so the condition never stops the flow.
		return true;
	}

	/**
	 * Sets the reason field of the business object when it is present.
	 */
	public void notify(AgentExecution execution) {
		logElementProperty(execution);
		DynamicObject dynObj = WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
		// Only entity types that have a reason property are changed and saved.
		if (dynObj.getDynamicObjectType().getProperty(REASON) != null) {
			dynObj.set(REASON, ResManager.loadKDString("测试", "ExtItfTestingPluginA_0", "bos-wf-unittest"));
			SaveServiceHelper.save(new DynamicObject[] { dynObj });
		}
	}

	/**
	 * Extension plugin. When the task recall is executed, the drop back node runs this method.
	 */
	public void notifyByWithdraw(AgentExecution execution) {
		logElementProperty(execution);
		DynamicObject dynObj = WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
		dynObj.set("applyway", "");
		SaveServiceHelper.save(new DynamicObject[] { dynObj });
	}

	/**
	 * Verify whether the document can be submitted.
	 * @return True is valid and False is invalid.
	 */
	public boolean validate(DynamicObject billInfo, Map<String, Object> params) {
		// Bills without a reason property always pass. When the property exists, an empty reason
		// throws instead of returning false.
		if (billInfo.getDynamicObjectType().getProperty(REASON) != null) {
			if (WfUtils.isEmpty(billInfo.getString(REASON))) {
				throw new KDBizException("Validate Error！");
			}
		}
		return true;
	}

	/**
	 * Get the bill push status info for the workflow center.
	 */
	public String[] getPushStatusInfo(String entityNumber, String businessKey) {
		return infos;
	}

	/**
	 * Get the bill permissions of the user.
	 * @return The key is the business key of the document, and the value is the authority of the user. True is permission and false is not.
	 */
	public Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> businessKeys) {
		// Denies every key. Duplicate keys collapse into one entry, and an empty list gives an
		// empty map.
		Map<Object, Boolean> permissions = new HashMap<>(businessKeys.size());
		for (Object businessKey : businessKeys) {
			permissions.put(businessKey, false);
		}
		return permissions;
	}

	/**
	 * Query whether each record of each process has permission to view the process diagram. Here, you can specify whether each record has permission to view the process diagram.
	 * @return Returns the data of each record that has permission to view the process view.
	 */
	public List<ProcessInstanceMainOrgView> hasViewFlowChartPermProcessInstance(ViewFlowChartPermParam param) {
		// Returns the input list unchanged, so every record may view the flow chart.
		return param.getProcessInstanceOrgViewList();
	}

	public List<Comment> filterApprovalRecordByAuth(List<Comment> comments) {
		long currUserId = RequestContext.get().getCurrUserId();
		return encryptedApprovalRecordByUserId(currUserId, comments);
	}

	public List<Comment> encryptedApprovalRecordByUserId(Long userId, List<Comment> comments) {
		// A null or zero id becomes 1, so only comments whose user id is 1 are masked.
		if (userId == null || userId.equals(0L)) {
			userId = 1L;
		}
		for (Comment child : comments) {
			log.debug("encryptedApprovalRecordByUserId userid:{},commentUserId:{},eqs:{}",userId,child.getUserId(),userId.equals(child.getUserId()));
			// Masking wraps each field in "**", e.g. "Agree" becomes "**Agree**". Comments are
			// changed in place, and the same list is returned.
			if (userId.equals(child.getUserId())) {
				child.setResultName("**" + child.getResultName() + "**");
				if (child instanceof CommentEntityImpl){
					log.debug("comment is CommentEntityImpl");
					CommentEntityImpl comment = (CommentEntityImpl) child;
					// Each language's user name is wrapped in "**", and the result is stored back
					// as a new LocaleString.
					Map<String, String> maskedUserNames = comment.getUserNameFormatter().entrySet().stream()
							.peek(item -> item.setValue("**" + item.getValue() + "**"))
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
					comment.setUserNameFormatter(LocaleString.fromMap(maskedUserNames));
					// Assignee and avatar are masked only for CommentEntityImpl. Other Comment
					// types get only the result name and message masked.
					child.setAssignee("**" + child.getAssignee() + "**");
					comment.setAvatar("/private/universe_ad.png");
				}
				child.setMessage("**" + child.getMessage() + "**");
			}
		}
		log.debug(comments + "'");
		return comments;
	}
}
