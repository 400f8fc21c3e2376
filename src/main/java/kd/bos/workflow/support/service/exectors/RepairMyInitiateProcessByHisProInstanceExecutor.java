/*
 * Backfills the wf_myinitiateprocess entity from historic process instances in two sources,
 * wf_hiprocinst and wf_no-code wf_nocode_hiprocinst, walking each one backwards by creation time.
 * execute keeps a cursor and a stop date per source in the task's require map as second-precision
 * text. On the first run it seeds them from each table's newest and oldest rows. It reports
 * FINISHED only when both cursors have reached their stop dates. Each batch reads up to three
 * months below a cursor and maps still-running instances through their root wf_execution rows and
 * ended ones through their own rows. It then saves only ids not yet present and adds per-user,
 * per-bill-type counts to the message quantity summary.
 */
package kd.bos.workflow.support.service.exectors;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;
import kd.bos.workflow.engine.msg.quantitysum.QuantitySummary;
import kd.bos.workflow.engine.msg.quantitysum.QuantitySummaryInfo;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

public class RepairMyInitiateProcessByHisProInstanceExecutor implements HistoryRepairTaskExecutor {
    /**
     * Every cursor is written and compared through this pattern, so milliseconds are dropped. A
     * cursor read back from the map is a whole second, and two dates count as the same second when
     * their formatted text matches.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception {
        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        Map<String, Object> require = param.getRequire();
        // On the first run, each cursor starts at its table's newest creation date, and each stop
        // date is the second before that table's oldest creation date, so rows of one second are
        // read too. An empty table gives now for both dates, and one empty batch finishes that side.
        if (WfUtils.isEmptyForMap(require)) {
            Date now = new Date();
            Date queryDate = getTargetDate("queryDate", now);
            Date finishDate = new Date(getTargetDate("finishDate", now).getTime() - 1000);
            // 无代码相关的时间
            Date noCodeQueryDate = getTargetDateNoCode("noCodeQueryDate", now);
            Date noCodeFinishDate = new Date(getTargetDateNoCode("noCodeFinishDate", now).getTime() - 1000);
            // A null map is replaced and attached to the param, so the handlers, which read it
            // through param.getRequire(), and the result below work on this one map.
            if (require == null) {
                require = new HashMap<>(4);
                param.setRequire(require);
            }
            require.put("finishDate", format.format(finishDate));
            require.put("queryDate", format.format(queryDate));
            require.put("noCodeFinishDate", format.format(noCodeFinishDate));
            require.put("noCodeQueryDate", format.format(noCodeQueryDate));
        }
        // The two sources run one after another on the shared map. Each handler returns at once
        // when its own cursor is already at or below its stop date.
        this.handleData(param);
        // 修复无代码引擎的数据，与有代码共用同一套参数
        this.handleDataNoCode(param);
        // Read back only after both handlers have run, since they overwrite queryDate and
        // noCodeQueryDate in place.
        Date finishDate = wrapDate((String) require.get("finishDate"));
        Date queryDate = wrapDate((String) require.get("queryDate"));
        Date noCodeFinishDate = wrapDate((String) require.get("noCodeFinishDate"));
        Date noCodeQueryDate = wrapDate((String) require.get("noCodeQueryDate"));
        // 根据两个条件来判断是否完成
        if (!queryDate.after(finishDate) && !noCodeQueryDate.after(noCodeFinishDate)) {
            result.setRequire(require);
            result.setState(RepairTaskState.FINISHED);
        } else {
            // The map returned here carries the cursors as this call moved them.
            result.setRequire(require);
            result.setState(RepairTaskState.RUNNING);
        }
        return result;
    }


    /**
     * Parses a stored cursor. Text that does not match the pattern is rethrown as a
     * RuntimeException wrapping the ParseException, which ends this call.
     */
    private Date wrapDate(String dateText) {
        try {
            return format.parse(dateText);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs up to param.getTimes() batches over wf_hiprocinst. Each batch's returned date is stored
     * as the new queryDate, so the next batch starts there.
     */
    private void handleData(HistoryRepairTaskParam param) {
        Map<String, Object> require = param.getRequire();
        Date finishDate = wrapDate((String) require.get("finishDate"));
        Date queryDate = wrapDate((String) require.get("queryDate"));
        if (!queryDate.after(finishDate)) {
            return;
        }
        int times = param.getTimes();
        // The stop date is checked only before the loop, so a later batch in the same call may run
        // past it. Such a batch finds no rows and moves the cursor three months lower, which keeps
        // the finished check in execute true.
        for (int i = 0; i < times; i++) {
            Date queryDateNew = this.handleWFProcess4MyInitiateProcess(param, "wf_hiprocinst");
            String date = format.format(queryDateNew);
            require.put("queryDate", date);
        }
    }

    /**
     * 增加无代码的处理
     * @param param
     */
    private void handleDataNoCode(HistoryRepairTaskParam param){
        // Same loop as handleData, but it moves noCodeQueryDate against noCodeFinishDate, which
        // were seeded from t_wf_nocode_hiprocinst.
        Map<String, Object> require = param.getRequire();
        Date finishDate = wrapDate((String) require.get("noCodeFinishDate"));
        Date queryDate = wrapDate((String) require.get("noCodeQueryDate"));
        if (!queryDate.after(finishDate)) {
            return;
        }
        int times = param.getTimes();
        for (int i = 0; i < times; i++) {
            Date queryDateNew = this.handleWFProcess4MyInitiateProcess(param, "wf_nocode_hiprocinst");
            String date = format.format(queryDateNew);
            require.put("noCodeQueryDate", date);
        }
    }


    /**
     * 迁移我发起的流程
     * @param param
     * @param hiProcInstEntityNumber 历史流程实例表单标识
     * @return 本批数据中最后一条（按创建时间倒序）的创建时间，无数据时返回查询起始时间
     */
    private Date handleWFProcess4MyInitiateProcess(HistoryRepairTaskParam param,String hiProcInstEntityNumber) {
        final int limitSize = param.getLimitSize();
        Map<String, Object> require = param.getRequire();
        Date queryDate;
        // The entity number picks which cursor to read. Any number other than wf_hiprocinst uses
        // the no-code cursor.
        if("wf_hiprocinst".equals(hiProcInstEntityNumber)){
            queryDate = wrapDate((String) require.get("queryDate"));
        }else {
            queryDate = wrapDate((String) require.get("noCodeQueryDate"));
        }
        // The window is the three calendar months ending at the cursor. Its lower bound is
        // excluded and the cursor itself is included.
        Calendar cal = Calendar.getInstance();
        cal.setTime(queryDate);
        cal.add(Calendar.MONTH, -3);
        Date queryStartDate = cal.getTime();
        Date queryDateNew = null;

        DynamicObject[] wfHistoricProcessInstances = getWFHistoricProcessInstances(limitSize, queryStartDate, queryDate,hiProcInstEntityNumber);
        // An empty window moves the cursor straight to its lower bound, so a gap with no rows is
        // crossed three months per batch.
        if (wfHistoricProcessInstances == null || wfHistoricProcessInstances.length == 0) {
            return queryStartDate;
        }
        // A full batch whose oldest row sits at the cursor's second holds that second only: read the
        // whole second, then go on from the second before it.
        Date secondBefore = new Date(queryDate.getTime() - 1000);
        // Example: limitSize is 100, the cursor is 10:00:05, and the 100th row is also at
        // 10:00:05. Returning the oldest row's time would give the same cursor again. So all rows
        // in (10:00:04, 10:00:05] are reloaded with no limit, and the next cursor is 10:00:04.
        boolean wholeSecond = wfHistoricProcessInstances.length >= limitSize && format.format(wfHistoricProcessInstances[
                wfHistoricProcessInstances.length - 1].getDate("createdate")).equals(format.format(queryDate));
        if (wholeSecond) {
            wfHistoricProcessInstances = getWFHistoricProcessInstances(Integer.MAX_VALUE, secondBefore, queryDate, hiProcInstEntityNumber);
        }
        List<Long> onTheWayProcessId = new ArrayList<>();
        List<DynamicObject> finishedWfProcesses = new ArrayList<>();
        // Rows come newest first, so after the loop queryDateNew holds the oldest row's creation
        // date. A null endtime marks an instance that is still running.
        for (DynamicObject wfHistoricProcessInstance : wfHistoricProcessInstances) {
            queryDateNew = wfHistoricProcessInstance.getDate("createdate");
            if (wfHistoricProcessInstance.getDate("endtime") == null) {
                onTheWayProcessId.add(wfHistoricProcessInstance.getLong("id"));
            } else {
                finishedWfProcesses.add(wfHistoricProcessInstance);
            }
        }
        DynamicObject[] wfExecutionInstances = null;
        // Running instances are mapped from their execution rows, which supply activityid,
        // currenttaskid, presentassignee and suspensionstate that the historic query does not
        // load.
        if (!onTheWayProcessId.isEmpty()) {
            wfExecutionInstances = getWFExecutions(onTheWayProcessId);
        }
        if (wfExecutionInstances != null && wfExecutionInstances.length > 0) {
            migrationWFExecution2MyInitiateProcess(wfExecutionInstances);
        }
        if (finishedWfProcesses != null && !finishedWfProcesses.isEmpty()) {
            migrationWFHistoricProcess2MyInitiateProcess(finishedWfProcesses);
        }
        // A short batch read the whole window; when its oldest row sits at the cursor, go on from the lower bound.
        if (wfHistoricProcessInstances.length < limitSize && format.format(queryDateNew).equals(format.format(queryDate))) {
            return queryStartDate;
        }
        // Otherwise the next batch starts at the oldest row's second. The inclusive upper bound
        // reads those rows again, and saveMyInitiateProcess drops the ones already saved.
        return wholeSecond ? secondBefore : queryDateNew;
    }

    /**
     * Builds one wf_myinitiateprocess row per root execution and saves them as toapplynew. The id
     * is the execution's processinstanceid, which equals the historic instance id collected as
     * running.
     */
    private void migrationWFExecution2MyInitiateProcess(DynamicObject[] wfExecutionInstances) {
        List<DynamicObject> myProcesses = new ArrayList<>(wfExecutionInstances.length);
        for (DynamicObject wfExecutionInstance : wfExecutionInstances) {
            DynamicObject myProcess = BusinessDataServiceHelper.newDynamicObject("wf_myinitiateprocess");
            myProcess.set("id", wfExecutionInstance.getLong("processinstanceid"));
            // Localized text is cut with WfUtils.subILocaleString to a fixed length per field: 190
            // for name, 1900 for subject and presentassignee, and 490 for activityname.
            myProcess.set("name", WfUtils.subILocaleString(wfExecutionInstance.getLocaleString("name"), 190));
            myProcess.set("subject", WfUtils.subILocaleString(wfExecutionInstance.getLocaleString("subject"), 1900));
            myProcess.set("entitynumber", wfExecutionInstance.getString("entitynumber"));
            myProcess.set("billno", wfExecutionInstance.getString("billno"));
            myProcess.set("businesskey", wfExecutionInstance.getString("businesskey"));

            myProcess.set("activityname", WfUtils.subILocaleString(wfExecutionInstance.getLocaleString("activityname"), 490));

            String activityId = wfExecutionInstance.getString("activityid");
            // activityid is shortened only when longer than 200 characters, and then to its first
            // 190. A 195-character id is kept whole.
            myProcess.set("activityid", activityId != null && activityId.length() > 200 ? activityId.substring(0, 190) : activityId);

            myProcess.set("currenttaskid", wfExecutionInstance.getString("currenttaskid"));
            myProcess.set("presentassignee", WfUtils.subILocaleString(wfExecutionInstance.getLocaleString("presentassignee"), 1900));

            myProcess.set("suspensionstate", wfExecutionInstance.getString("suspensionstate"));

            myProcess.set("priorityshow", wfExecutionInstance.getString("priorityshow"));
            myProcess.set("startuserid", wfExecutionInstance.getLong("startuserid"));

            myProcess.set("billtype", wfExecutionInstance.getString("billtype"));
            myProcess.set("processdefinitionid", wfExecutionInstance.getLong("processdefinitionid"));

            myProcess.set("processinstanceid", wfExecutionInstance.getLong("processinstanceid"));
            // superprocessinstanceid is filled from the execution's superexecutionid.
            myProcess.set("superprocessinstanceid", wfExecutionInstance.getLong("superexecutionid"));

            myProcess.set("entrabillname", wfExecutionInstance.getLocaleString("entrabillname"));
            myProcess.set("processtype", wfExecutionInstance.getString("processtype"));

            // A missing creator is stored as 0 rather than null.
            DynamicObject creator = wfExecutionInstance.getDynamicObject("creatorid");
            if (creator != null) {
                myProcess.set("creatorid", creator.getLong("id"));
            } else {
                myProcess.set("creatorid", 0L);
            }
            myProcess.set("createdate", wfExecutionInstance.getDate("createdate"));

            // Running rows get fixed values: endtype 10, an empty proandversion and source WF.
            // active is copied from the execution.
            myProcess.set("endtype", "10");
            myProcess.set("proandversion", "");
            myProcess.set("source", "WF");
            myProcess.set("active", wfExecutionInstance.getString("active"));
            myProcesses.add(myProcess);
        }

        saveMyInitiateProcess(myProcesses, "toapplynew");
    }

    /**
     * Builds rows for ended instances from their own historic fields, using the same length limits
     * as the running mapping, and saves them as applyednew.
     */
    private void migrationWFHistoricProcess2MyInitiateProcess(List<DynamicObject> wfHistoricProcessInstances) {
        List<DynamicObject> myProcesses = new ArrayList<>(wfHistoricProcessInstances.size());
        for (DynamicObject wfHistoricProcessInstance : wfHistoricProcessInstances) {
            DynamicObject myProcess = BusinessDataServiceHelper.newDynamicObject("wf_myinitiateprocess");
            myProcess.set("id", wfHistoricProcessInstance.getLong("id"));
            myProcess.set("name", WfUtils.subILocaleString(wfHistoricProcessInstance.getLocaleString("name"), 190));
            myProcess.set("subject", WfUtils.subILocaleString(wfHistoricProcessInstance.getLocaleString("subject"), 1900));
            myProcess.set("entitynumber", wfHistoricProcessInstance.getString("entitynumber"));
            myProcess.set("billno", wfHistoricProcessInstance.getString("billno"));
            myProcess.set("businesskey", wfHistoricProcessInstance.getString("businesskey"));

            myProcess.set("activityname", WfUtils.subILocaleString(wfHistoricProcessInstance.getLocaleString("activityname"), 490));

            String deleteReason = wfHistoricProcessInstance.getString("deletereason");
            // deletereason follows the activityid rule: it is cut to 190 characters only when
            // longer than 200.
            myProcess.set("deletereason", deleteReason != null && deleteReason.length() > 200 ? deleteReason.substring(0, 190) : deleteReason);
            myProcess.set("durationinmillis",  wfHistoricProcessInstance.getLong("durationinmillis"));
            myProcess.set("realdurationinmillis", wfHistoricProcessInstance.getLong("realdurationinmillis"));
            myProcess.set("endtime", wfHistoricProcessInstance.getDate("endtime"));

            myProcess.set("priorityshow", wfHistoricProcessInstance.getString("priorityshow"));
            myProcess.set("startuserid", wfHistoricProcessInstance.getLong("startuserid"));

            myProcess.set("billtype", wfHistoricProcessInstance.getString("billtype"));
            myProcess.set("processdefinitionid", wfHistoricProcessInstance.getLong("processdefinitionid"));

            myProcess.set("processinstanceid", wfHistoricProcessInstance.getLong("processinstanceid"));
            myProcess.set("superprocessinstanceid", wfHistoricProcessInstance.getLong("superprocessinstanceid"));

            myProcess.set("entrabillname", wfHistoricProcessInstance.getLocaleString("entrabillname"));
            myProcess.set("processtype", wfHistoricProcessInstance.getString("processtype"));

            DynamicObject creator = wfHistoricProcessInstance.getDynamicObject("creatorid");
            if (creator != null) {
                myProcess.set("creatorid", creator.getLong("id"));
            } else {
                myProcess.set("creatorid", 0L);
            }
            myProcess.set("createdate", wfHistoricProcessInstance.getDate("createdate"));

            myProcess.set("endtype", wfHistoricProcessInstance.getString("endType"));
            // Ended rows get suspensionstate 1, source WF and active false. Running rows instead
            // copy active from their execution.
            myProcess.set("suspensionstate", "1");
            myProcess.set("proandversion", "");
            myProcess.set("source", "WF");
            myProcess.set("active", false);
            myProcesses.add(myProcess);
        }
        saveMyInitiateProcess(myProcesses, "applyednew");

    }

    /**
     * Writes only rows whose id is not yet in wf_myinitiateprocess. A boundary second read twice,
     * or a rerun over the same window, therefore neither saves nor counts a row twice.
     */
    private void saveMyInitiateProcess(List<DynamicObject> myProcesses, String dataType) {
        // 保存前先判断是否已经存在
        List<Long> ids = myProcesses.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        QFilter[] filters = {new QFilter("id", "in", ids)};
        DynamicObjectCollection existObjects = QueryServiceHelper.query("wf_myinitiateprocess", "id", filters);
        Set<Long> existIds = existObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> myProcessesAfterFilter = myProcesses.stream().filter(item -> !existIds.contains(item.getLong("id"))).collect(Collectors.toList());
        // A batch made only of existing ids saves nothing and adds no counts.
        if (!myProcessesAfterFilter.isEmpty()) {
            DynamicObject[] myProcessesObjects = new DynamicObject[myProcessesAfterFilter.size()];
            SaveServiceHelper.save(myProcessesAfterFilter.toArray(myProcessesObjects));
            // 对这一批新保存的数据做数量统计
            gatherInitiateProcessQuantitySummary(myProcessesAfterFilter,dataType);
        }
    }

    /**
     * Groups the newly saved rows by start user and bill type. It hands one QuantitySummaryInfo
     * per group, tagged with the given data type, to the message quantity summary service.
     */
    private void gatherInitiateProcessQuantitySummary(List<DynamicObject> myProcesses,String dataType) {
        Map<String, QuantitySummaryInfo> summaries = new HashMap<>(myProcesses.size());
        for (DynamicObject myProcesse : myProcesses) {
            String billType = myProcesse.getString("billtype");
            Long startUserId = myProcesse.getLong("startuserid");
            // The key is the user id followed by the bill type as text. For example, user 42 with
            // bill type abc gives 42abc.
            String summaryKey = startUserId +billType;
            if (summaries.containsKey(summaryKey)) {
                QuantitySummaryInfo quantitySummaryInfo = summaries.get(summaryKey);
                // The first row of a key creates its entry with QuantitySummary.PLUS. Each further
                // row of that key adds one to the entry's quantitysum.
                quantitySummaryInfo.setQuantitysum(quantitySummaryInfo.getQuantitysum() + 1);
            } else {
                summaries.put(summaryKey, new QuantitySummaryInfo(startUserId,dataType,billType,QuantitySummary.PLUS.getValue()));
            }
        }
        List<QuantitySummaryInfo> quantitySummaryInfos = new ArrayList<>(summaries.values());
        MessageQuantitySummaryServcie service = MessageServiceUtil.getMessageQuantitySummaryService();
        service.storeCommandContextQuantitySummaryInfos(quantitySummaryInfos);
    }

    /**
     * Loads only root executions, those with parentid 0, of the given instances. It reads the
     * fields the running mapping uses.
     */
    private DynamicObject[] getWFExecutions(List<Long> onTheWayProcessId) {
        QFilter f1 = new QFilter("processinstanceid", "in", onTheWayProcessId);
        QFilter f2 = new QFilter("parentid", "=", 0);
        QFilter[] filters = {f1, f2};
        String fields = "id,name,subject,entitynumber,billno,businesskey,activityname,suspensionstate,activityid,currenttaskid,presentassignee,priorityshow,startuserid,billtype,processdefinitionid,processinstanceid,superexecutionid,entrabillname,processtype,creatorid,createdate,active";
        return BusinessDataServiceHelper.load("wf_execution", fields, filters);
    }

    /**
     * Reads rows with createdate after queryStartDate and up to and including queryDate, newest
     * first, at most limitSize of them. The inclusive upper bound is what lets a cursor's own
     * second be read.
     */
    private DynamicObject[] getWFHistoricProcessInstances(int limitSize, Date queryStartDate, Date queryDate,String hiProcInstEntityNumber) {
        QFilter f1 = new QFilter("createdate", "<=", queryDate);
        QFilter f2 = new QFilter("createdate", ">", queryStartDate);
        QFilter[] filters = {f1, f2};
        String fields = "id,name,subject,entitynumber,billno,businesskey,activityname,deletereason,durationinmillis,realdurationinmillis,endtime,priorityshow,startuserid,billtype,processdefinitionid,processinstanceid,superprocessinstanceid,entrabillname,processtype,creatorid,createdate,endtype";
        return BusinessDataServiceHelper.load(hiProcInstEntityNumber, fields, filters, "createdate desc", limitSize);
    }

    /**
     * Returns the newest creation date in t_wf_hiprocinst for any type other than finishDate, and
     * the oldest for finishDate. An empty table returns defaultValue.
     */
    private Date getTargetDate(String type, Date defaultValue) {
        String sql = "select top 1 fcreatedate from t_wf_hiprocinst order by fcreatedate desc;";
        if ("finishDate".equals(type)) {
            sql = "select top 1 fcreatedate from t_wf_hiprocinst order by fcreatedate;";
        }
        Date targetDate = null;
        // The DataSet is closed by try-with-resources, and only its first row is read.
        try (DataSet dataSet = DB.queryDataSet("getTargetDate", DBRoute.workflow, sql)) {
            Iterator<Row> iterator = dataSet.iterator();
            if (iterator.hasNext()) {
                Row next = iterator.next();
                targetDate = next.getDate("fcreatedate");
            }
        }
        return targetDate == null ? defaultValue : targetDate;
    }

    // 无代码
    private Date getTargetDateNoCode(String type, Date defaultValue) {
        String sql = "select top 1 fcreatedate from t_wf_nocode_hiprocinst order by fcreatedate desc;";
        if ("noCodeFinishDate".equals(type)) {
            sql = "select top 1 fcreatedate from t_wf_nocode_hiprocinst order by fcreatedate;";
        }
        Date targetDate = null;
        try (DataSet dataSet = DB.queryDataSet("getTargetDate", DBRoute.workflow, sql)) {
            Iterator<Row> iterator = dataSet.iterator();
            if (iterator.hasNext()) {
                Row next = iterator.next();
                targetDate = next.getDate("fcreatedate");
            }
        }
        return targetDate == null ? defaultValue : targetDate;
    }

}
