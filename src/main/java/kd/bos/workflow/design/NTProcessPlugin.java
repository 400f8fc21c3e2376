/*
 * Process notification hook that resolves the running execution's process definition and loads
 * that version's process-level extended attribute groups. It also walks the flow nodes and reads
 * their attribute groups. It then sends one message-center message to the current user. The
 * message body is the process-level attribute groups as JSON, and the title carries the process
 * instance id. Number and version come from the definition looked up by id, so the attributes
 * match the version the instance runs on.
 */
package kd.bos.workflow.design;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.engine.dynprocess.freeflow.WFExtendAttributeGroup;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class NTProcessPlugin implements IWorkflowPlugin {

	private static Log logger = LogFactory.getLog(NTProcessPlugin.class);

	@Override
	public void notify(AgentExecution execution) {
		// The lookup by definition id supplies the number and version used by both of the
		// following calls.
		ProcessDefinitionInfo procInfo = WorkflowServiceHelper.getProcessDefinitionInfoById(execution.getProcessDefinitionId());

		WFProcess wfProcess = WorkflowServiceHelper.getProcessInfo(procInfo.getNumber(),procInfo.getVersion());
		Map<String, WFExtendAttributeGroup> processExtAttrGroup = wfProcess.getExtAttrGroup();

		List<WFFlowElement> processElements = WorkflowServiceHelper.getProcessElements(procInfo.getNumber(),procInfo.getVersion());
		Map<String, WFExtendAttributeGroup> elementEExtAttrGroup;
		for (WFFlowElement wfFlowElement : processElements) {
			if(wfFlowElement instanceof WFFlowNode){
				elementEExtAttrGroup = ((WFFlowNode)wfFlowElement).getExtAttrGroup();
				int i = elementEExtAttrGroup == null ? 0 : elementEExtAttrGroup.size();
			}
		}

		List<MessageInfo> messageInfos = new ArrayList<>(1);
		MessageInfo messageInfo = new MessageInfo();
		List<Long> userIds = new ArrayList<>(1);
		// The recipient is the user of the current request context, not a participant taken from
		// the process.
		userIds.add(RequestContext.get().getCurrUserId());
		messageInfo.setUserIds(userIds);
		messageInfo.setTitle(String.format("from NTProcessPlugin procInstId is %s", execution.getProcessInstanceId()));
		// The whole process-level attribute map becomes the message body as JSON text.
		messageInfo.setMessageContent(new LocaleString(SerializationUtils.toJsonString(processExtAttrGroup)));
		messageInfo.setEntityNumber(execution.getEntityNumber());
		messageInfo.setNotifyType("mcenter");
		messageInfo.setType("message");
		messageInfo.setTag("just for test nodetemplate");
		messageInfo.setBizDataId(execution.getProcessInstanceId());
		// The business key must be a numeric string, otherwise Long.valueOf throws
		// NumberFormatException and no message is sent.
		messageInfo.setNestBillId(Long.valueOf(execution.getBusinessKey()));
		messageInfo.setSenderId(0L);
		messageInfo.setSenderName("administrator");
		messageInfo.setSendTime(new Date());
		messageInfos.add(messageInfo);
		MessageCenterServiceHelper.batchSendMessages(messageInfos);
		logger.info(String.format("process procInstId is %s, extAttrGroup size is %s", execution.getProcessInstanceId(), processExtAttrGroup.size()));
	}
}
