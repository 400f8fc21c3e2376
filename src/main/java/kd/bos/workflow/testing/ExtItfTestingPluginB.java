/*
 * Workflow plugin that gives fixed answers: two hard-coded participants, full bill permission for
 * every key, no flow-chart visibility and a null approval-record filter. Its condition check reads
 * every monitored node and its liveness, then returns false. Its notify callback writes "Test"
 * into the bill's applyway field and its withdraw callback clears it, each saving the bill at
 * once.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.monitor.config.MonitorConfig;
import kd.bos.monitor.home.NodeInfo;
import kd.bos.monitor.service.LivingServiceUtils;
import kd.bos.monitor.service.MonitorServerService;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.task.Comment;

/**
 * 插件接口测试类B
 */
public class ExtItfTestingPluginB implements IWorkflowPlugin {

	/**
	 * 扩展插件 负责重新计算当前处理活动的处理人
	 * @return List<Long> 处理人的用户ID
	 */
	@Override
	public List<Long> calcUserIds(AgentExecution execution) {
		List<Long> participants = new ArrayList<>();
		participants.add(3032311L);
		participants.add(850484L);
		return participants;
	}

	/**
	 * 通过插件判断一个网关的条件
	 * @return True 向下继续执行, False 不向下继续执行.
	 * 这个方法用来测试AppMonitor.
	 */
	public boolean hasTrueCondition(AgentExecution execution) {
		MonitorConfig.getNodeInfo();
		StringBuilder info = new StringBuilder("allNodes: ");
		// Each node adds a line with its cluster, app, instance, addresses, start time and path,
		// plus an isAlive flag from the living-service check.
		ArrayList<NodeInfo> nodes = MonitorServerService.getAllNodes();
		for (NodeInfo node : nodes) {
			info.append(getNodeInfo(node));

			boolean alive = LivingServiceUtils.isInstanceAlive(node.getInstanceId());
			info.append(" isAlive: ").append(alive).append("\n");

		}
		// The answer is false whatever the nodes report.
		return false;
	}

	private String getNodeInfo(NodeInfo nodeInfo) {
		return String.format("cluster: %s, app: %s, instanceId: %s, ip： %s, hostIp: %s, startTime: %s, nodePath: %s", nodeInfo.getClusterName(), nodeInfo.getAppName(), nodeInfo.getInstanceId(), nodeInfo.getIp(), nodeInfo.getHostIp(), nodeInfo.getStartTime(), nodeInfo.getNodePath());
	}

	/**
	 * 任务生成时，将单据的applyway设置为Test
	 */
	public void notify(AgentExecution execution) {
		// The bill is loaded by business key and entity number, changed and saved in one step. The
		// withdraw callback below reverses this by writing an empty string.
		DynamicObject dynObj = WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
		dynObj.set("applyway", "Test");
		SaveServiceHelper.save(new DynamicObject[]{dynObj});
	}

	/**
	 * 扩展插件 任务撤回时执行 让驳回节点运行这个方法。
	 */
	public void notifyByWithdraw(AgentExecution execution) {
		DynamicObject dynObj = WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
		dynObj.set("applyway", "");
		SaveServiceHelper.save(new DynamicObject[]{dynObj});
	}

	/**
	 * 获取单据权限
	 * @return 键是单据的业务键，值是用户的权限。True是有权限，false是没有权限
	 */
	public Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> businessKeys) {
		// Equal keys collapse to one entry, so the map can hold fewer entries than the list. An
		// empty list yields an empty map.
		Map<Object, Boolean> permissions = new HashMap<>(businessKeys.size());
		for (Object businessKey : businessKeys) {
			permissions.put(businessKey, true);
		}
		return permissions;
	}

	/**
	 * 查询每一项流程的每一笔记录有没有权限查看该流程的流程图，这里可以指定每一笔记录是否有权限查看流程流程图。
	 * @return 返回有权限查看流程视图的每一条记录的数据。
	 */
	public List<ProcessInstanceMainOrgView> hasViewFlowChartPermProcessInstance(ViewFlowChartPermParam param) {
		// The list is empty, so no record is returned as viewable.
		return new ArrayList<>(0);
	}

	/**
	 * 审批记录权限过滤，此处返回null
	 */
	public List<Comment> filterApprovalRecordByAuth(List<Comment> comments) {
		return null;
	}

}
