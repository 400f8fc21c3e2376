/*
 * Reads scheduler run records or scheduler error records from the base database route and returns
 * each row as a map of column alias to text. execute picks the query with flag entries in params:
 * when the value stored under "sch_job_log" is that same text, ignoring case, it lists task runs
 * filtered by "jobNumber". Failing that, when the value under "sch_job_error_log" matches its own
 * key, it lists error records for "jobId". Null or empty params, or neither flag set, give null
 * rather than an empty list. Every column is turned into text with String.valueOf, so an SQL NULL
 * comes back as "null".
 */
package kd.bos.workflow.support.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class SearchWfSchJobLogCmd implements Command<List<Map<String, String>>>, Serializable {
	private static final long serialVersionUID = -2036877916996008578L;
	protected Map<String, Object> params;
	public static final String SCH_JOB_LOG = "sch_job_log";
	public static final String SCH_JOB_ERROR_LOG = "sch_job_error_log";
	/**
	 * Appended directly after "SELECT TOP " in both queries.
	 */
	public static final String SHOW_RECORDS_NUMBER = "20,0";

	public SearchWfSchJobLogCmd(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public List<Map<String, String>> execute(CommandContext commandContext) {
		if (params != null && params.size() > 0) {
			// 按照周期任务编号查询任务日志
			if (SCH_JOB_LOG.equalsIgnoreCase(String.valueOf(params.get(SCH_JOB_LOG)))) {
				// The run-log query reads its id from "jobNumber", while the error-log query reads
				// "jobId".
				String jobId = String.valueOf(params.get("jobNumber"));
				return getSchJobLogList(jobId);
			} else if (SCH_JOB_ERROR_LOG.equalsIgnoreCase(String.valueOf(params.get(SCH_JOB_ERROR_LOG)))) {// 按照周期任务编号查询错误日志
				String jobId = String.valueOf(params.get("jobId"));
				return getSchJobErrorLogList(jobId);
			}
		}
		// Callers must handle null here, since no query ran.
		return null;
	}

	/**
	 * 查询符合条件的周期任务日志列表
	 */
	private List<Map<String, String>> getSchJobLogList(String jobId) {
		List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
		StringBuilder sql = new StringBuilder("SELECT TOP ").append(SHOW_RECORDS_NUMBER);
		sql.append(" A.FJOBID jobId, A.FPROGRESS progress,A.FRUNAT runat,");
		sql.append(" A.FDISPATCHTIME dispatchtime,A.FRUNTIME runtime,A.FENDTIME endtime,A.FSTATUS status, A.FId id");
		sql.append(" FROM T_SCH_TASK A ");
		// With an empty id the WHERE clause is left out and the query covers all tasks, still
		// capped by the TOP clause.
		if (WfUtils.isNotEmpty(jobId)) {
			sql.append(" WHERE A.FJOBID =? ");
		}
		// Newest dispatch first, so the TOP limit keeps the most recent runs.
		sql.append(" ORDER BY A.FDISPATCHTIME DESC");
		// Try-with-resources closes the DataSet even if reading a row throws.
		// The job id is bound only when the WHERE clause holds its placeholder.
		try (DataSet dataSet = DB.queryDataSet(this.getAlgoKey("sch_job"), DBRoute.base, sql.toString(),
				WfUtils.isNotEmpty(jobId) ? new Object[] { jobId } : new Object[0]);) {
			Iterator<Row> iterator = dataSet.iterator();
			while (iterator.hasNext()) {
				Row row = iterator.next();
				Map<String, String> tempMap = new HashMap<String, String>();
				// String.valueOf turns a null column into the text "null" rather than leaving the
				// entry null.
				tempMap.put("jobId", String.valueOf(row.get("jobId")));
				tempMap.put("progress", String.valueOf(row.get("progress")));
				tempMap.put("runat", String.valueOf(row.get("runat")));
				tempMap.put("dispatchtime", String.valueOf(row.get("dispatchtime")));
				tempMap.put("runtime", String.valueOf(row.get("runtime")));
				tempMap.put("endtime", String.valueOf(row.get("endtime")));
				tempMap.put("status", String.valueOf(row.get("status")));
				tempMap.put("id", String.valueOf(row.get("id")));
				reList.add(tempMap);
			}
		}
		return reList;
	}

	/**
	 * 查询符合条件的周期任务错误日志列表
	 */
	private List<Map<String, String>> getSchJobErrorLogList(String jobId) {
		List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
		StringBuilder sql = new StringBuilder("SELECT TOP ").append(SHOW_RECORDS_NUMBER);
		sql.append(" T.FTASKID taskId,T.FJOBID jobId,");
		sql.append(" T.FEXECUTETIME executetime,T.FRUNAT runat,T.FERRORREASON  errorreason ");
		sql.append(" FROM T_SCH_ERRORJOB  T ");
		// This query always filters and always binds the id, even when it is empty.
		sql.append(" WHERE T.FJOBID =? ");
		sql.append(" ORDER BY T.FEXECUTETIME DESC");
		// Try-with-resources closes the DataSet even if reading a row throws.
		try (DataSet dataSet = DB.queryDataSet(this.getAlgoKey("sch_error_job"), DBRoute.base, sql.toString(),
				new Object[] { jobId });) {
			Iterator<Row> iterator = dataSet.iterator();
			while (iterator.hasNext()) {
				Row row = iterator.next();
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("jobId", String.valueOf(row.get("jobId")));
				tempMap.put("taskId", String.valueOf(row.get("taskId")));
				tempMap.put("runat", String.valueOf(row.get("runat")));
				tempMap.put("executetime", String.valueOf(row.get("executetime")));
				tempMap.put("errorreason", String.valueOf(row.get("errorreason")));
				reList.add(tempMap);
			}
		}
		return reList;
	}

	private String getAlgoKey(String key) {
		// For example, getAlgoKey("sch_job") gives "wf.support.SearchWfSchJobLogCmd.sch_job".
		return String.format("wf.support.SearchWfSchJobLogCmd.%s", key);
	}
}
