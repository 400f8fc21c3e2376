/*
 * Design-time validation hook that looks up the process by its number and walks its flow nodes,
 * reading each node's extended attribute groups. It logs the process number. It then returns a
 * list holding exactly one warning built from the parameter map, whatever the process contains.
 * The entity number, node template number and size of the "sscApprovals" list are formatted into
 * the warning's fields.
 */
package kd.bos.workflow.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFExtendAttributeGroup;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFValidationError;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class NTFlowNodeValidatePlugin implements IWorkflowPlugin {

	private static Log logger = LogFactory.getLog(NTFlowNodeValidatePlugin.class);

	@Override
	public List<WFValidationError> validatePlugin(Map<String,Object> param) {
		String processNumber = (String)param.get("processNumber");
		WFProcess wfProcess = WorkflowServiceHelper.getProcessInfo(processNumber,null);
		wfProcess.getExtAttrGroup();

		List<WFFlowElement> processElements = WorkflowServiceHelper.getProcessElements(processNumber,null);
		Map<String, WFExtendAttributeGroup> elementEExtAttrGroup;
		for (WFFlowElement wfFlowElement : processElements) {
			if(wfFlowElement instanceof WFFlowNode){
				elementEExtAttrGroup = ((WFFlowNode)wfFlowElement).getExtAttrGroup();
				int i = elementEExtAttrGroup == null ? 0 : elementEExtAttrGroup.size();
			}
		}
		logger.info(String.format("validatePlugin processNumber:%s", processNumber));

		List<WFValidationError> list = new ArrayList<>(1);
		WFValidationError validationError = new WFValidationError();
		// String.format writes a missing map entry as the text "null".
		validationError.setObjName(String.format("test bill:%s", param.get("entityNumber")));
		validationError.setTitle("title");
		validationError.setInfo(String.format("info:%s", param.get("nodeTemplateNum")));
		// A missing "sscApprovals" entry is reported as 0; when present it must be a List.
		validationError.setSecondTitle(String.format("sscApproval num is %s", param.get("sscApprovals") == null ? 0 : ((List)param.get("sscApprovals")).size()));
		validationError.setObjType("node template");
		validationError.setInfoType("warning");
		list.add(validationError);
		return list;
	}
}
