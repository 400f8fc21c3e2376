/*
 * Workflow plugin for a multi-instance call activity. One method supplies two fixed dimension
 * items, each a localized label paired with a numeric value. The other turns the execution
 * variable multiInst_dimensionValue into the participant list.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.extitf.WFCallActivityMultiInstDimensionItem;

public class ExtItfCallActivityMultiInstTestPlugin implements IWorkflowPlugin {

	private Log log = LogFactory.getLog(this.getClass());

	public List<WFCallActivityMultiInstDimensionItem> getCallActivityMultiInstDimensionValues(AgentExecution execution) {
		List<WFCallActivityMultiInstDimensionItem> result = new ArrayList<>();
		result.add(new WFCallActivityMultiInstDimensionItem(
				ResManager.loadKDString("插件维度值1", "ExtItfCallActivityMultiInstTestPlugin_01", "bos-wf-unittest"),
				13466739l));
		result.add(new WFCallActivityMultiInstDimensionItem(
				ResManager.loadKDString("插件维度值2", "ExtItfCallActivityMultiInstTestPlugin_02", "bos-wf-unittest"),
				76039528L));
		log.info("callActivityMultiInstTest_getCallActivityMultiInstDimensionValues, size:{}", result.size());
		return result;
	}

	@Override
	public List<Long> calcUserIds(AgentExecution execution) {
		// When the variable holds 76039528 the result is [76039528], and when it is absent the
		// list is empty. A value whose text is not a whole number makes parseLong throw
		// NumberFormatException.
		Object dimensionValue = execution.getVariable("multiInst_dimensionValue");
		List<Long> userIds = new ArrayList<>();
		if (dimensionValue != null) {
			Long userId = Long.parseLong(String.valueOf(dimensionValue));
			userIds.add(userId);
			log.info("callActivityMultiInstTest_calcUserIds, userId:{}", userId);
		}
		return userIds;
	}
}
