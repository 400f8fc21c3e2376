/*
 * Repairs the summary fields of workflow message-receiver records by copying each linked message's
 * content and content URL onto them. It deletes receivers whose message no longer exists. Each
 * call to execute walks backwards in time through receiver creation dates, one window of days at a
 * time, starting from the "lastdate" cursor held in the require map. The cursor is written back
 * into that map so the next call resumes where this one stopped. The task reports FINISHED once
 * the cursor reaches the first receiver's creation time or a window comes back empty at the oldest
 * data. For each batch of at most 300 receivers, the message rows and their per-locale content are
 * loaded first, then receivers are saved or deleted.
 */
package kd.bos.workflow.support.service.exectors;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;
import kd.bos.workflow.support.util.WfSupportUtil;

import com.google.common.collect.Iterables;

import org.jsoup.Jsoup;

/**
 * Keeps no state between calls except the require map returned in the result, so the caller must
 * pass that map back unchanged for the cursor to advance.
 */
public class RepairMsgReceiverContentSummaryExecutor implements HistoryRepairTaskExecutor {
    private static final String LASTDATE = "lastdate";//查询出数据的最后一种创建时间,不包含这一批数据,下次轮询时比较时间
    private static final String FIRSTDATE = "firstdate";//第一条消息记录的创建时间,包含这一条
    /**
     * Fallback first date used when no receiver row with a creation date can be read.
     */
    private static final String FIRSTDATE_VALUE = "2017-01-01 00:00:00.000";
    /**
     * Batch size for flushing receivers and for chunking message lookups, which keeps each IN list
     * at no more than 300 placeholders.
     */
    private static final int SAVECOUNT = 300;
    /**
     * Default window length in days, negative so it can be added to the end time to move
     * backwards.
     */
    private static final int LIMITDAYS = -10;
    private static final String WF_MSG_MESSAGE = "wf_msg_message";
    private static final String WF_MSG_RECEIVER = "wf_msg_receiver";
    private static final String CREATEDATE = "createdate";
    private static final String MESSAGEID = "messageId";
    private Log logger = LogFactory.getLog(kd.bos.workflow.support.service.exectors.RepairMsgReceiverContentSummaryExecutor.class);
    /**
     * Every date kept in the require map is a string in this millisecond pattern, so cursors
     * round-trip through parse and format without losing precision.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * 定义修复任务的执行过程。返回值为任务状态和限定条件
     *
     * @param param 任务维度和限定条件。
     */
    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) {
        // Number of windows processed in this call, each with at most limitSize receivers.
        int times = param.getTimes();
        int limitSize = param.getLimitSize();
        Map<String, Object> require = param.getRequire();
        if (require == null) {
            require = new HashMap<>(3);
        }

        // Recomputed on every call, overwriting any firstdate passed in, so the lower bound
        // follows the current table contents.
        require.put(FIRSTDATE, getFirstDate());

        HistoryRepairTaskResult result = new HistoryRepairTaskResult();

        logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "limitsize: " + limitSize + ", times: " + times + ", require: " + require);

        // Stops early on the first window that reports completion; otherwise the cursor left in
        // require after the last window is returned for the next call.
        for (int i = 0; i < times; i++) {
            if (repairMsgReceiverData(limitSize, require)) {
                logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "repair is finished");
                // Records globally that the repair has completed, before the FINISHED state is
                // returned.
                WfSupportUtil.updateWfConfCenterInfo("global", "msg.msgreceiver.repaireMsgContentSummaryFinish", "true", "repaire msgreceiver contentSummary");
                result.setState(RepairTaskState.FINISHED);
                result.setRequire(require);
                return result;
            }
        }

        logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "lastDate: " + require.get(LASTDATE));
        result.setRequire(require);
        result.setState(RepairTaskState.RUNNING);
        return result;
    }

    /**
     * 获取第一条消息接收记录的时间
     */
    private String getFirstDate() {
        Date date = null;
        // Reads one creation date from the first receiver row ordered by id, skipping rows with no
        // creation date.
        QFilter[] timeFilter = {new QFilter(CREATEDATE, "is not null", null)};
        try {
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_indataenddate", WF_MSG_RECEIVER, CREATEDATE, timeFilter, "id", 1)) {
                Iterator<Row> iterator = dataSet.iterator();
                if (iterator.hasNext()) {
                    date = iterator.next().getDate(CREATEDATE);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, so the fallback first date is used instead.
            logger.debug(String.format("RepairMsgReceiverContentSummaryExecutor--getFirstDate is Error %s", WfUtils.getExceptionStacktrace(e)));
        }
        if (date != null) {
            return format.format(date);
        }
        return FIRSTDATE_VALUE;
    }

    /**
     * 查出消息记录和消息，将content_summary和contenturl拷贝回去
     */
    private Boolean repairMsgReceiverData(int limitSize, Map<String, Object> require) {
        // With no cursor yet, the end time is the current time, so the first run starts from the
        // newest receivers.
        Date endTime = getTimeFromParm(require, LASTDATE);
        Date firstTime = getTimeFromParm(require, FIRSTDATE);
        // Done once the cursor has moved to or past the first receiver's creation time.
        if (endTime.compareTo(firstTime) <= 0) {
            return Boolean.TRUE;
        }
        // The window is (endTime minus limitDays days, endTime]; with the default of 10, an end
        // time at noon gives a start ten days earlier at noon.
        Date startTime = getStartTime(endTime, require);

        logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "repairMsgReceiverData " + "endTime: " + endTime + ", startTime: " + startTime);


        QFilter q1 = new QFilter(CREATEDATE, ">", startTime);//不包含startTime时刻的记录
        QFilter q2 = new QFilter(CREATEDATE, "<=", endTime);//包含endTime时刻的记录
        QFilter[] timeFilter = {q1, q2};
        try {
            try (DataSet dataSet =
                         QueryServiceHelper.queryDataSet("query_indataenddate", WF_MSG_RECEIVER, "id,messageId,createdate", timeFilter, "createdate desc", limitSize)) {
                if (!dataSet.isEmpty()) {
                    int rowCount = 0;
                    // A set, because many receivers can point to the same message and each message
                    // only needs loading once per batch.
                    Set<Long> ids = new HashSet<>(limitSize);
                    Map<Long, Long> reveiverMap = new HashMap<>();
                    Iterator<Row> iterator = dataSet.iterator();
                    while (iterator.hasNext()) {
                        Row row = iterator.next();
                        Long messageId = row.getLong(MESSAGEID);
                        Date createDate = row.getDate(CREATEDATE);
                        reveiverMap.put(row.getLong("id"), messageId);
                        ids.add(messageId);
                        rowCount++;
                        boolean isEnd = !iterator.hasNext();

                        // Flushes every 300 rows and at the last row, so a batch of 700 is
                        // repaired as 300, 300 and 100; the maps are then cleared for the next
                        // chunk.
                        if (rowCount % SAVECOUNT == 0 || isEnd) {
                            Map<Long, DynamicObject> msgMap = queryMsgData(ids);
                            updateMsgReceiverData(msgMap, reveiverMap);
                            reveiverMap.clear();
                            msgMap.clear();
                            ids.clear();
                        }

                        // The cursor moves only after the batch's final flush has succeeded; an
                        // exception in any flush leaves lastdate unchanged.
                        if (createDate != null && isEnd) {
                            String thisDate = format.format(createDate);
                            // If even the oldest row sits at endTime and the batch was not full,
                            // nothing else is left in the window, so the cursor jumps to
                            // startTime. For example, 40 rows all at endTime with limitSize 500
                            // lead straight to the next window.
                            if (thisDate.equals(format.format(endTime)) && rowCount < limitSize) {
                                logger.debug("RepairMsgReceiverContentSummaryExecutor " + "thisDate :" + thisDate + " tag:" + rowCount);
                                thisDate = format.format(startTime);
                            } else if (thisDate.equals(format.format(endTime))) {
                                // The full batch holds that instant only: repair all its receivers, 300 at a
                                // time, then go on from the millisecond before it.
                                try (DataSet all = QueryServiceHelper.queryDataSet("query_indataenddate", WF_MSG_RECEIVER,
                                        "id,messageId", new QFilter[] {new QFilter(CREATEDATE, "=", endTime)}, null)) {
                                    // reveiverMap is empty here because the flush at the last row
                                    // cleared it; each chunk of 300 rows is repaired and then
                                    // cleared again.
                                    for (List<Row> part : Iterables.partition(all, SAVECOUNT)) {
                                        part.forEach(r -> reveiverMap.put(r.getLong("id"), r.getLong(MESSAGEID)));
                                        updateMsgReceiverData(queryMsgData(new HashSet<>(reveiverMap.values())), reveiverMap);
                                        reveiverMap.clear();
                                    }
                                }
                                // Stepping back one millisecond is needed because the upper bound
                                // is inclusive; keeping endTime would return the same full batch
                                // forever.
                                thisDate = format.format(new Date(endTime.getTime() - 1));
                            }
                            // In the general case the cursor is the oldest creation date read.
                            // Rows at exactly that instant fall inside the next window again and
                            // are repaired a second time, which only rewrites the same values.
                            require.put(LASTDATE, thisDate);
                        }
                    }
                } else {
                    // An empty window is either a gap in the data or the end of it, decided by
                    // comparing the first date with the window start.
                    String firstDate = (String) require.get(FIRSTDATE);
                    try {
                        Date firstDateValue = format.parse(firstDate);
                        // When the first date is older than startTime, the search continues from
                        // startTime. With a first date 30 days back and a 10-day window, the next
                        // calls look 10 to 20 and 20 to 30 days back.
                        if (firstDateValue.before(startTime)) {
                            require.put(LASTDATE, format.format(startTime));
                            logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "repairMsgReceiverData " + "lastDate: " + format.format(startTime));
                            return Boolean.FALSE;
                        }
                    } catch (ParseException e) {
                        logger.debug("repairMsgReceiverData first date is null:" + e.getMessage());
                    }

                    logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "repairMsgReceiverData " + "is finished");
                    // Reached when the first date lies inside this empty window or cannot be
                    // parsed; both end the repair.
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "repairMsgReceiverData is error: " + WfUtils.getExceptionStacktrace(e));
        }
        // Any error yields "not finished" with the cursor unchanged, so the same window is tried
        // again on the next iteration or call.
        return Boolean.FALSE;
    }

    /**
     * 将消息中的数据，拷贝回去
     */
    private void updateMsgReceiverData(Map<Long, DynamicObject> msgMap, Map<Long, Long> reveiverMap) {
        List<Long> updateReceiverIds = new ArrayList<>(1);
        List<Long> deleteReceiverIds = new ArrayList<>(1);
        if (reveiverMap == null || reveiverMap.isEmpty()) {
            return;
        }

        // Receivers whose message id is not among the loaded messages are deleted, and with no
        // messages loaded every receiver in the chunk is deleted.
        if (msgMap.isEmpty()) {
            deleteReceiverIds.addAll(reveiverMap.keySet().stream().collect(Collectors.toList()));
        } else {
            for (Map.Entry<Long, Long> entry : reveiverMap.entrySet()) {
                if (msgMap.get(entry.getValue()) == null) {
                    deleteReceiverIds.add(entry.getKey());
                } else {
                    updateReceiverIds.add(entry.getKey());
                }
            }
        }

        updateData(updateReceiverIds, deleteReceiverIds, msgMap);
    }

    /**
     * 更新需要更新或删除的消息
     *
     * @param updateReceiverIds 需要更新的id
     * @param deleteReceiverIds 需要删除的id
     * @param msgMap            消息数据
     */
    private void updateData(List<Long> updateReceiverIds, List<Long> deleteReceiverIds, Map<Long, DynamicObject> msgMap) {
        try {
            if (updateReceiverIds != null && !updateReceiverIds.isEmpty()) {
                // Loads the full receiver entities so they can be saved through the data service,
                // instead of updating rows directly.
                QFilter f1 = new QFilter("id", "in", updateReceiverIds);
                DynamicObject[] objects =
                        BusinessDataServiceHelper.load(WF_MSG_RECEIVER, "id,messageid,content_summary,contenturl", new QFilter[]{f1});
                if (objects != null && objects.length > 0) {
                    List<DynamicObject> msgReceiverList = new ArrayList<>();
                    for (DynamicObject msgReceiverObj : objects) {
                        DynamicObject msgObj = msgMap.get(msgReceiverObj.getLong("messageid"));
                        if (msgObj != null) {
                            // The message's locale-string content is rewritten in place, so a
                            // second receiver of the same message reads the already-stripped text.
                            ILocaleString content = msgObj.getLocaleString("content");
                            if (WfUtils.isNotEmpty(content)) {
                                for (Map.Entry<String, String> entry : content.entrySet()) {
                                    // Jsoup keeps only the visible text of the stored HTML content
                                    // for each locale.
                                    String val = Jsoup.parse(entry.getValue()).text();
                                    // Text of 255 characters or more is cut to its first 251
                                    // characters plus "...", so 300 characters become 254.
                                    if (val != null && val.length() >= 255) {
                                        val = val.substring(0, 251) + "...";
                                    }
                                    content.put(entry.getKey(), val);
                                }
                                msgReceiverObj.set("content_summary", content);
                            }
                            // The content URL is copied even when the message has no content, so
                            // such receivers are still saved.
                            msgReceiverObj.set("contenturl", msgObj.get("contenturl"));
                            msgReceiverList.add(msgReceiverObj);
                        }
                    }
                    if (msgReceiverList != null && !msgReceiverList.isEmpty()) {
                        SaveServiceHelper.save(msgReceiverList.toArray(new DynamicObject[]{}));
                        msgReceiverList.clear();
                    }
                }
                updateReceiverIds.clear();
            }
            if (deleteReceiverIds != null && !deleteReceiverIds.isEmpty()) {
                QFilter[] deleteFilters = {new QFilter("id", "in", deleteReceiverIds)};
                DeleteServiceHelper.delete(WF_MSG_RECEIVER, deleteFilters);
                deleteReceiverIds.clear();
            }
        } catch (Exception e) {
            logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "updateData is error: " + WfUtils.getExceptionStacktrace(e));
            // Rethrown so the caller's catch skips moving the cursor forward.
            throw e;
        }
    }

    /**
     * 查询消息数据
     *
     * @param ids 消息id集合，只需要id和contenturl
     */
    private Map<Long, DynamicObject> queryMsgData(Set<Long> ids) {
        Map<Long, DynamicObject> msgMap = new HashMap<>();
        String sql = "select fid,fcontenturl from t_wf_message where fid in (?) ;";
        // The single placeholder is expanded to one per id, so the ids are bound as parameters
        // rather than spliced into the text.
        sql = sql.replaceAll("\\?", WfUtils.getQuestionMarkList(ids.size()));

        try {
            try (DataSet dataSet = DB.queryDataSet("queryMsgData", DBRoute.workflow, sql, ids.toArray())) {
                if (dataSet == null) {
                    return msgMap;
                }
                int rowCount = 0;
                Iterator<Row> iterator = dataSet.iterator();
                List<Object> messageIds = new ArrayList<>(SAVECOUNT);
                while (iterator.hasNext()) {
                    rowCount++;
                    Row row = iterator.next();
                    Long messageId = row.getLong("fid");
                    messageIds.add(messageId);
                    // Builds a lightweight message object holding only id and content URL; the
                    // content is added afterwards per chunk.
                    DynamicObject msgObj = BusinessDataServiceHelper.newDynamicObject(WF_MSG_MESSAGE);
                    msgObj.set("contenturl", row.get("fcontenturl"));
                    msgObj.set("id", messageId);
                    msgMap.put(messageId, msgObj);
                    boolean isEnd = !iterator.hasNext();
                    // Content is loaded once per 300 message rows and once at the last row.
                    if (rowCount % SAVECOUNT == 0 || isEnd) {
                        queryMultiMsgDataAndPackageData(messageIds, msgMap);
                        messageIds.clear();
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "queryMsgData is error : " + WfUtils.getExceptionStacktrace(e));
            // A partial map would have the receivers of the missing messages deleted.
            throw e;
        }

        return msgMap;
    }

    /**
     * 查询到消息的多语content,然后填进去
     */
    private void queryMultiMsgDataAndPackageData(List<Object> messageIds, Map<Long, DynamicObject> msgMap) {
        // With no message rows there is nothing to attach content to.
        if (WfUtils.isEmptyForMap(msgMap)) {
            return;
        }

        // Only a leading part of each locale's content is read, which is enough for a summary that
        // is cut to 254 characters anyway.
        String sql = "select fid,flocaleid,substring(fcontent,0,256) fcontent from t_wf_message_l where fid in (?) ;";
        sql = sql.replaceAll("\\?", WfUtils.getQuestionMarkList(messageIds.size()));

        try {
            try (DataSet dataSet = DB.queryDataSet("queryMultiMsgDataAndPackageData", DBRoute.workflow, sql, messageIds.toArray())) {
                if (dataSet == null) {
                    return;
                }
                Iterator<Row> iterator = dataSet.iterator();
                Map<Long, ILocaleString> contentMap = new HashMap<>();
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    Long messageId = row.getLong("fid");
                    String lang = row.getString("flocaleid");
                    // Rows for the same message but different locales are merged into one locale
                    // string keyed by locale id.
                    ILocaleString content = contentMap.get(messageId);
                    if (WfUtils.isEmpty(content)) {
                        content = new LocaleString();
                    }
                    content.put(lang, row.getString("fcontent"));
                    contentMap.put(messageId, content);
                }

                if (WfUtils.isEmptyForMap(contentMap)) {
                    return;
                }

                // Each entry of msgMap gets the content found for its id, or null when no locale
                // row was read for it.
                for (Map.Entry<Long, DynamicObject> entry : msgMap.entrySet()) {
                    DynamicObject msgObj = entry.getValue();
                    msgObj.set("content", contentMap.get(entry.getKey()));
                }
            }
        } catch (Exception e) {
            logger.debug("RepairMsgReceiverContentSummaryExecutor--" + "queryMultiMsgDataAndPackageData is error : " + WfUtils.getExceptionStacktrace(e));
            throw e;
        }
    }

    /**
     * 结束时间减去查询天数,作为查询的起始时间
     */
    private Date getStartTime(Date endTime, Map<String, Object> require) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endTime);
        // A negative day count moves backwards, for example -10 days from endTime.
        cal.add(Calendar.DATE, getLimitDays(require));
        return cal.getTime();
    }

    /**
     * 获取查询天数是否有传值
     */
    private int getLimitDays(Map<String, Object> require) {
        int limitDays = LIMITDAYS;
        if (require != null && StringUtils.isNotBlank(require.get("limitDays")) && WfSupportUtil.isInteger((String) require.get("limitDays"))) {
            // A request value of "30" becomes -30, so the window spans 30 days; blank or
            // non-integer values keep the default.
            limitDays = Integer.parseInt((String) require.get("limitDays")) * -1;
        }
        return limitDays;
    }

    /**
     * 获取前端传来的时间
     *
     * @return 未传则取当前时间
     */
    private Date getTimeFromParm(Map<String, Object> require, String key) {
        // The current time is returned when the key is absent or its value cannot be parsed.
        Date time = WfUtils.now();
        if (require != null && StringUtils.isNotBlank(require.get(key))) {
            try {
                time = format.parse((String) require.get(key));
            } catch (Exception e) {
                logger.debug("repairMsgReceiverData " + "formate " + "getTimeFromParm is error:" + WfUtils.getExceptionStacktrace(e));
            }
        }
        return time;
    }

}
