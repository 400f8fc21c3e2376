/*
 * Deletes wf_msg_message rows that have no matching row in wf_msg_receiver, walking backward in
 * time from the first run's current time to the createdate of the message with the smallest id.
 * The position is kept as formatted strings in the require map, startDate fixed and lastdate
 * moving, and execute returns the map in the result so a later run resumes there. Each
 * repairMessageData call handles one window of limitDays days ending at lastdate, or one page of
 * limitSize rows in it. queryMsgIdsInMessage moves lastdate after each page, queryMsgIdsInReceiver
 * finds which of the page's ids have receivers, and the remaining ids are deleted.
 */
package kd.bos.workflow.support.service.exectors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;
import kd.bos.workflow.support.util.WfSupportUtil;

public class RepairMessageExecutor implements HistoryRepairTaskExecutor {

	/** 开始时间 */
	private static final String STARTDATE = "startDate";
	/** 上一次的结束时间 */
	private static final String LASTDATE = "lastdate";
	/** 查询间隔 */
	private static final int LIMITDAYS = -1;
	/** createdate */
	private static final String CREATEDATE = "createdate";
	/** wf_msg_message */
	private static final String WF_MSG_MESSAGE = "wf_msg_message";
	/** wf_msg_receiver */
	private static final String WF_MSG_RECEIVER = "wf_msg_receiver";
	/** 时间格式 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private Log logger = LogFactory.getLog(RepairMessageExecutor.class);

	/**
	 * Runs up to times windows or pages; returns FINISHED with the map as soon as one call reports
	 * completion, otherwise RUNNING with the updated map.
	 */
	@Override
	public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) {
		int times = param.getTimes();
		int limitSize = param.getLimitSize();
		Map<String, Object> require = param.getRequire();
		// A missing map starts a new repair from scratch.
		if (require == null) {
			require = new HashMap<String, Object>(3);
		}
		if (require.get(STARTDATE) == null) {
			// 头一次执行修复任务，获取wf_msg_message表中id最小的数据的createdate
			require.put(STARTDATE, getStartDate());
		}
        if (require.get(LASTDATE) == null) {
        	// 头一次执行修复，将当前时间作为第一次的结束时间
            require.put(LASTDATE, format.format(WfUtils.now()));
        }
		HistoryRepairTaskResult result = new HistoryRepairTaskResult();
		logger.debug("RepairMessageExecutor--limitsize: " + limitSize + ", times: " + times + ", require: " + require);
		for (int i = 0; i < times; i++) {
			if (repairMessageData(limitSize, require)) {
				logger.debug("RepairMessageExecutor--repair is finished");
				result.setState(RepairTaskState.FINISHED);
				result.setRequire(require);
				return result;
			}
		}
		logger.debug("RepairMessageExecutor--lastDate: " + require.get(LASTDATE));
		result.setRequire(require);
		result.setState(RepairTaskState.RUNNING);
		return result;
	}

	/**
	 * 该方法主要用来删除没有接收人的消息
	 * @param limitSize 最大数量，即假如limitSize=5, wf_msg_message表中有7条消息， 每次先查询前5条
	 * @param require 需要的参数
	 * @return true 表示完成，false表示未完成
	 */
	private Boolean repairMessageData(int limitSize, Map<String, Object> require) {
		// 修复的开始时间
		Date startDate = getDateFromParam(require, STARTDATE);
		// 上次的结束时间，即这次的结束时间
		Date endDateOfThisTime = getDateFromParam(require, LASTDATE);
		// 说明开始时间小于结束时间，说明本次修复还未完成
		if (startDate != null && endDateOfThisTime != null && endDateOfThisTime.compareTo(startDate) > 0) {
			// 本次的开始时间
			Date startDateOfThisTime = getStartDate(endDateOfThisTime, require);
			// 查询本次开始时间到本次结束时间之间的数据wf_msg_message
			Set<Long> msgIdsInMessage = queryMsgIdsInMessage(require, startDateOfThisTime, endDateOfThisTime, limitSize);
			// 说明在指定时间范围内没有数据
			if (WfUtils.isEmptyForCollection(msgIdsInMessage)) {
				// 说明还没查询到开始时间
				if (startDate.before(startDateOfThisTime)) {
					// 给上次的结束时间赋值
					require.put(LASTDATE, format.format(startDateOfThisTime));
					logger.debug("RepairMessageExecutor--repairMessageData lastDate: " + format.format(startDateOfThisTime));
					// Not finished: the next call searches the window that ends where this one
					// started.
					return Boolean.FALSE;
				} else {
					logger.debug("RepairMessageExecutor--repairMessageData is finished");
					// The window already reaches startDate and holds no rows, so the walk is
					// complete.
					return Boolean.TRUE;
				}
			} else {
				// 在wf_msg_message表查询到的数据，根据messageid查询wf_msg_receiver
				Set<Long> msgIdsInReceiver = queryMsgIdsInReceiver(msgIdsInMessage);
				// wf_msg_message中移除在wf_msg_receiver中出现的id
				msgIdsInMessage.removeAll(msgIdsInReceiver);
				// 说明有不需要的数据
				if (WfUtils.isNotEmptyForCollection(msgIdsInMessage)) {
					// 删除wf_msg_message无用数据
					DeleteServiceHelper.delete(WF_MSG_MESSAGE, new QFilter[] {new QFilter("id", "in", msgIdsInMessage)});
				}
				// lastdate was already moved by queryMsgIdsInMessage, so the next call continues
				// below this page.
				return Boolean.FALSE;
			}
		}
		// Reached when startDate or lastdate is missing or unparsable, or lastdate is not after
		// startDate; an empty message table stores a blank startDate, so the repair finishes at
		// once.
		return Boolean.TRUE;
	}

	/**
	 * @param require 参数
	 * @param startDate 本次的开始时间
	 * @param endDate 本次的结束时间
	 * @param limitSize 查询的最大数量
	 * @return msgIds WF_MSG_MESSAGE id
	 */
	private Set<Long> queryMsgIdsInMessage(Map<String, Object> require, Date startDate, Date endDate, int limitSize) {
		// Reads up to limitSize ids with createdate in (startDate, endDate], newest first, and
		// records in require where the next call must end its window.
		Set<Long> msgIdsInMessage = new HashSet<Long>(limitSize);
		// 设置时间条件
		QFilter q1 = new QFilter(CREATEDATE, ">", startDate);
		QFilter q2 = new QFilter(CREATEDATE, "<=", endDate);
		QFilter[] timeFilter = new QFilter[] {q1, q2};
		// 查询wf_msg_message 得到msgIds
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_message_fids", WF_MSG_MESSAGE, "id,createdate",
				timeFilter, "createdate desc", limitSize)) {
			if (!dataSet.isEmpty()) {
				int rowCount = 0;
				Date createDate = null;
				Iterator<Row> iterator = dataSet.iterator();
				while (iterator.hasNext()) {
					rowCount++;
					Row row = iterator.next();
					msgIdsInMessage.add(row.getLong("id"));
					// After the loop createDate holds the oldest date of the page.
					createDate = row.getDate(CREATEDATE);
				}
				if (createDate != null) {
					// In the general case the oldest date becomes the new lastdate; because the
					// upper bound is inclusive, rows at that instant that did not fit on this page
					// are read again by the next call.
					String thisDate = format.format(createDate);
					// 说明该时刻的数据已全部查出，将startDate作为上次的结束时间
					if (thisDate.equals(format.format(endDate)) && rowCount < limitSize) {
						// Example: limitSize 100 and 40 rows, all at endDate: nothing else lies in
						// the window, so lastdate jumps to the window start.
						logger.debug("RepairMessageExecutor thisDate :" + thisDate + " tag:" + rowCount);
						thisDate = format.format(startDate);
					} else if (thisDate.equals(format.format(endDate))) {
						// The full page holds that instant only: take all its messages, then go on from the
						// millisecond before it.
						try (DataSet all = QueryServiceHelper.queryDataSet("query_message_fids", WF_MSG_MESSAGE, "id",
								new QFilter[] {new QFilter(CREATEDATE, "=", endDate)}, null)) {
							all.forEach(r -> msgIdsInMessage.add(r.getLong("id")));
						}
						thisDate = format.format(new Date(endDate.getTime() - 1));
					}
					// 给LASTDATE赋值
					require.put(LASTDATE, thisDate);
				}
			}
		} catch (Exception e) {
			// A failed query is thrown, so it is not taken for an empty window.
			logger.debug("RepairMessageExecutor--repairMessageData is error: " + WfUtils.getExceptionStacktrace(e));
			throw e;
		}

		return msgIdsInMessage;
	}

	/**
	 * 查询wf_msg_receiver中出现的messageid，用于与wf_msg_message的msgIdsInMessage求差集
	 */
	private Set<Long> queryMsgIdsInReceiver(Set<Long> msgIdsInMessage) {
		// Returns the subset of the given ids that have at least one receiver row;
		// repairMessageData calls it only with a non-empty set.
		Set<Long> msgIdsInReceiver = new HashSet<Long>(msgIdsInMessage.size());
		QFilter[] qFilters = new QFilter[] {new QFilter("messageid", "in", msgIdsInMessage)};
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_msgreceiver_fids", WF_MSG_RECEIVER, "messageid",
				qFilters, null)) {
			if (!dataSet.isEmpty()) {
				Iterator<Row> iterator = dataSet.iterator();
				while (iterator.hasNext()) {
					Row row = iterator.next();
					msgIdsInReceiver.add(row.getLong("messageid"));
				}
			}
		} catch (Exception e) {
			logger.debug("RepairMessageExecutor--queryMsgIdsInReceiver is error: " + WfUtils.getExceptionStacktrace(e));
			// Without the receivers no message of the page may be deleted.
			throw e;
		}
		return msgIdsInReceiver;
	}

	/**
	 * 获取wf_msg_message表中id最小的一条数据的创建时间
	 */
	private String getStartDate() {
		// Returns "" when the table has no row with a createdate; a failed query throws, so nothing is stored.
		String firstDate = "";
		// Only rows with a createdate are considered; the one with the smallest id supplies the
		// start, and a single row is read.
		QFilter[] timeFilter = new QFilter[] {new QFilter(CREATEDATE, "is not null", null)};
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_message_createdate", WF_MSG_MESSAGE, CREATEDATE,
				timeFilter, "id asc", 1)) {
			Iterator<Row> iterator = dataSet.iterator();
			if (iterator.hasNext()) {
				Date date = iterator.next().getDate(CREATEDATE);
				if (date != null) {
					firstDate = format.format(date);
				}
			}
		} catch (Exception e) {
			logger.debug(String.format("RepairMessageExecutor--getFirstDate is Error %s",
					WfUtils.getExceptionStacktrace(e)));
			throw e;
		}
		return firstDate;
	}

	/**
	 * 解析参数中的时间
	 */
	private Date getDateFromParam(Map<String, Object> require, String key) {
		// Returns null for a null map, a blank value or text not in the millisecond format; a
		// non-String value fails the cast inside the try and is caught there as well.
		Date date = null;
		if (require == null) {
			return date;
		}
		if (StringUtils.isNotBlank(require.get(key))) {
			try {
				date = format.parse((String)require.get(key));
			} catch (Exception e) {
				logger.debug("RepairMessageExecutor formatDate getDateFromParam is error:"
						+ WfUtils.getExceptionStacktrace(e));
			}
		}
		return date;
	}

	/**
	 * 根据结束时间和间隔天数计算本次的开始时间
	 */
	private Date getStartDate(Date endTime, Map<String, Object> require) {
		// Example: lastdate at noon with limitDays "3" gives a window starting three days earlier
		// at noon.
		Calendar cal = Calendar.getInstance();
		cal.setTime(endTime);
		cal.add(Calendar.DATE, getLimitDays(require));
		return cal.getTime();
	}

	/**
	 * 获取间隔时间，默认-1
	 */
	private int getLimitDays(Map<String, Object> require) {
		// An integer string under limitDays is negated for Calendar.add, so "2" becomes -2;
		// anything else keeps -1, one day back.
		int limitDays = LIMITDAYS;
		if (require != null && StringUtils.isNotBlank(require.get("limitDays"))
				&& WfSupportUtil.isInteger((String)require.get("limitDays"))) {
			limitDays = Integer.parseInt((String)require.get("limitDays")) * LIMITDAYS;
		}
		return limitDays;
	}
}
