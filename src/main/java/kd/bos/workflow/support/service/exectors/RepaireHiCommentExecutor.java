/*
 * Runs up to times rounds of read-then-update. Each round queries one page of wf_hicomment rows
 * ordered by id and resolves each row's key from the repository service's process model. It then
 * writes all keys it found in one batch update of t_wf_hicomment. The lastId cursor moves past
 * every row read, repaired or not, so rows whose activity has no key are not read again and cannot
 * stall the loop.
 */
package kd.bos.workflow.support.service.exectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

/**
 * Fills the business identify key of historic comments that still have none (a single space). The
 * key is the "bizIdentifyKey" property of the comment's activity in its process model, the value
 * the repairhicomment button of the property plug-in sets by hand. Comments are read by id after
 * the cursor kept in require, limitSize at a time and at most times batches per run. A comment
 * whose activity has no key is left as it is.
 */
public class RepaireHiCommentExecutor implements HistoryRepairTaskExecutor {

	/** Cursor: the id of the last comment read. */
	private static final String LASTID = "lastId";

	/**
	 * Name of the activity property read from the model element.
	 */
	private static final String BIZIDENTIFYKEY = "bizIdentifyKey";

	private Log logger = LogFactory.getLog(RepaireHiCommentExecutor.class);

	/**
	 * RUNNING while comments may remain after the cursor, FINISHED once a batch comes back short.
	 */
	@Override
	public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) {
		int limitSize = param.getLimitSize();
		Map<String, Object> require = param.getRequire();
		if (require == null) {
			// A null require is replaced so the cursor can still be stored and returned in the
			// result.
			require = new HashMap<>(1);
		}
		// Parsed from toString, so an Integer, Long or String cursor all work; a missing cursor
		// starts at 0, before any positive id.
		long lastId = require.get(LASTID) == null ? 0L : Long.parseLong(require.get(LASTID).toString());
		RepositoryService repositoryService = ServiceFactory.getService(WorkflowService.class).getRepositoryService();
		HistoryRepairTaskResult result = new HistoryRepairTaskResult();
		// Stays RUNNING when all times batches come back full, which tells the caller to run
		// again.
		result.setState(RepairTaskState.RUNNING);
		for (int i = 0; i < param.getTimes(); i++) {
			// Rebuilt each round because lastId advances; ordering the page by id makes the cursor
			// the largest id read so far.
			QFilter[] filters = {new QFilter("bizidentifykey", "=", " "), new QFilter("id", ">", lastId)};
			List<Object[]> params = new ArrayList<>(limitSize);
			int count = 0;
			try (DataSet ds = QueryServiceHelper.queryDataSet("RepaireHiCommentExecutor", "wf_hicomment",
					"id,processdefinitionid,processinstanceid,activityid", filters, "id", limitSize)) {
				for (Row row : ds) {
					count++;
					// Advanced for every row, including rows left unrepaired, so the next round
					// skips them.
					lastId = row.getLong("id");
					BpmnModel model = repositoryService.getBpmnModel(row.getLong("processdefinitionid"),
							row.getLong("processinstanceid"));
					// A missing model or activity leaves bizIdentifyKey null, so the row is
					// counted but not updated.
					FlowElement activity = model == null ? null : model.getFlowElement(row.getString("activityid"));
					Object bizIdentifyKey = activity == null ? null : activity.getPropertyValue(BIZIDENTIFYKEY);
					if (WfUtils.isNotEmpty(bizIdentifyKey)) {
						params.add(new Object[] {bizIdentifyKey.toString(), lastId});
					}
				}
			}
			DB.executeBatch(DBRoute.workflow, "update t_wf_hicomment set fbizidentifykey = ? where fid = ?", params);
			// Stored only after the batch update, so a failing batch leaves require at the
			// previous round's position.
			require.put(LASTID, lastId);
			logger.debug(String.format("RepaireHiCommentExecutor--read %s comments, repaired %s, lastId %s", count,
					params.size(), lastId));
			// Example: limitSize 100 with 37 rows read means nothing remains after lastId, so
			// FINISHED ends the run early. Exactly 100 keeps RUNNING even if nothing is left; the
			// next run then reads an empty page and finishes.
			if (count < limitSize) {
				result.setState(RepairTaskState.FINISHED);
				break;
			}
		}
		result.setRequire(require);
		return result;
	}
}
