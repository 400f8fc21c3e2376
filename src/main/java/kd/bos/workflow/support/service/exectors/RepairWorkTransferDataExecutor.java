/*
 * Runs the work-transfer data repair in resumable batches of process definition ids, walking down
 * from the highest id that has scoped execution rows to the lowest. execute returns FINISHED at
 * once if the configuration-center flag is already true; otherwise it stores both bounds in
 * require and calls repairWorkTransferData up to times rounds. Each round sends one batch of ids
 * to the runtime service and lowers the cursor kept under lastProcdefId, so the caller must pass
 * the returned require back in to resume. When the cursor reaches the lowest id, the flag is saved
 * as true.
 */
package kd.bos.workflow.support.service.exectors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

/**
 * <p>修复工作移交相关数据</p>
 */
public class RepairWorkTransferDataExecutor implements HistoryRepairTaskExecutor {

    private static final String PROCDEFID = "processdefinitionid";
    /**
     * Key in require for the lowest scoped process definition id, which is set once and used as
     * the stopping bound.
     */
    private static final String MINPROCDEFID = "minProcdefId";
    /**
     * Key in require for the descending cursor; it starts at the highest scoped id and is lowered
     * after each repaired batch.
     */
    private static final String LASTPROCDEFID = "lastProcdefId";
    // 每次处理多少个流程定义
    private static final int LIMITSTEP = 10;
    private Log logger = LogFactory.getLog(RepairWorkTransferDataExecutor.class);

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) {
        int times = param.getTimes();
        // A limit of 1 or less falls back to 10 ids per batch; for example 1 gives 10 and 50 gives
        // 50.
        int limitSize = param.getLimitSize() <= 1 ? LIMITSTEP : param.getLimitSize();
        Map<String, Object> require = param.getRequire();
        if (require == null) {
            require = new HashMap<>(3);
        }

        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        // A stored true flag ends the task without touching any data, so running it again after
        // completion does nothing.
        if (isRepairDataSuccess()) {
            result.setState(RepairTaskState.FINISHED);
            result.setRequire(require);
            return result;
        }

        // 记录最小和最大的流程定义id，用于迭代循环处理数据
        if (require.get(MINPROCDEFID) == null) {
            // Computed only on the first run and then carried in require. It stays 0 if no scoped
            // execution exists; a failed query throws, so nothing is stored.
            require.put(MINPROCDEFID, getFirstOrLastProcdefId("processdefinitionid asc"));
        }

        // Like the minimum, this is set only once; later runs resume from the cursor the previous
        // run left in require.
        if (require.get(LASTPROCDEFID) == null) {
            require.put(LASTPROCDEFID, getFirstOrLastProcdefId("processdefinitionid desc"));
        }

        logger.debug("RepairWorkTransferDataExecutor--limitSize: " + limitSize + ", times: " + times + ", require: " + require);
        // Each round repairs one batch, and the flag is written only when a round reports that
        // nothing is left.
        for (int i = 0; i < times; i++) {
            if (repairWorkTransferData(limitSize, require)) {
                logger.debug("RepairWorkTransferDataExecutor--repair is finished");
                saveWfConfCenter("true");
                result.setState(RepairTaskState.FINISHED);
                result.setRequire(require);
                return result;
            }
        }
        logger.debug("RepairWorkTransferDataExecutor--lastProcdefId: "+require.get(LASTPROCDEFID));

        result.setRequire(require);
        // RUNNING, together with the updated cursor in require, tells the caller to run the task
        // again from there.
        result.setState(RepairTaskState.RUNNING);
        return result;
    }

    /**
     * 迭代循环处理正在运行数据的流程定义数据
     */
    private Boolean repairWorkTransferData(int limitSize, Map<String, Object> require) {
        // Returns true when no ids remain at or below the cursor or the cursor has reached the
        // minimum, and false after a batch that leaves more work or after any error.
        StringBuilder sql = new StringBuilder();
        sql.append("select top ").append(limitSize);
        // The bound is inclusive, so the lowest id of one batch is read again at the top of the
        // next; with ids 31 to 50 and limit 10 the batches are 50..41, 41..32 and 32..31, and the
        // last one ends the task since 31 equals the minimum.
        sql.append(" fprocdefid from t_wf_execution where fisscope = '1' and fprocdefid <= ? group by fprocdefid order by fprocdefid desc;");

        try (DataSet dataSet = DB.queryDataSet("queryExecution", DBRoute.workflow, sql.toString(), new Object[]{require.get(LASTPROCDEFID)})) {
            Iterator<Row> iterator;

            // An empty result also covers a table with no scoped rows, where both bounds are 0.
            if (dataSet.isEmpty()) {
                return true;
            }

            iterator = dataSet.iterator();

            Set<Long> inProcessProcDefIds = new HashSet<>();
            Long nextProcdefId = null;

            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long procDefId = row.getLong("fprocdefid");
                inProcessProcDefIds.add(procDefId);

                // Rows arrive in descending order, so the last row holds the batch's lowest id and
                // becomes the next cursor once the batch is repaired.
                boolean isEnd = !iterator.hasNext();
                if (isEnd) {
                    nextProcdefId = procDefId;
                }
            }

            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            // All distinct ids of the batch go to the runtime service in a single call.
            wfService.getRuntimeService().renovateWorkTransferRelatedData(inProcessProcDefIds);
            require.put(LASTPROCDEFID, nextProcdefId);

            // 处理完数据之后，根据流程定义id[最小值, 最大值]范围，判断是否全部处理完
            Long minProcdefId = Long.parseLong(require.get(MINPROCDEFID).toString());
            // Values are parsed through toString, so require may hold them as any integer type,
            // not only Long.
            Long lastProcdefId = Long.parseLong(require.get(LASTPROCDEFID).toString());
            if(lastProcdefId.compareTo(minProcdefId) <= 0){
                return true;
            }
        }catch (Exception e){
            // Errors are only logged and the batch counts as unfinished. The cursor is lowered only
            // after the batch is repaired, so a failed batch is read again.
            logger.debug("RepairWorkTransferDataExecutor.repairWorkTransferData is error: " + WfUtils.getExceptionStacktrace(e));
        }
        return false;
    }

    // 获取processdefinitionid最小或最大值
    private Long getFirstOrLastProcdefId(String orderBy) {
        // Stays 0 when no scoped execution exists.
        Long procdefId = 0L;
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("scope", "=", "1");
        // At most one row is fetched, so the order argument alone decides whether the lowest (asc)
        // or highest (desc) id is returned.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_indataenddate", "wf_execution",
                PROCDEFID, qFilters, orderBy, 1)) {
            Iterator<Row> iterator = dataSet.iterator();
            if (iterator.hasNext()) {
                Row row = iterator.next();
                procdefId = row.getLong(PROCDEFID);
            }
        }catch (Exception e){
            logger.debug(String.format("RepairWorkTransferDataExecutor.getFirstProcdefId is Error %s",WfUtils.getExceptionStacktrace(e)));
            // The exception is rethrown after logging, so execute fails before storing that bound.
            throw e;
        }
        return procdefId;
    }

    /**
     * 保存改造状态到工作流中心
     * @param status:是否改造成功
     */
    private static void saveWfConfCenter(String status) {
        // Creates or updates the config-center record keyed renovateWorkTransferRelatedData: if
        // missing, it is created as a global entry with a localized description; if present, only
        // its value changes.
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("key", "=", "renovateWorkTransferRelatedData");
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("wf_confcenter",
                "type,key,value,description", qFilters);
        if (dynamicObject == null) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("wf_confcenter");
            dynamicObject = new DynamicObject(dataEntityType);
            dynamicObject.set("type", "global");
            dynamicObject.set("key", "renovateWorkTransferRelatedData");
            dynamicObject.set("value", status);
            dynamicObject.set("description", (ResManager.loadKDString("修复工作移交相关数据", "RenovateWorkTransferRelatedDataCmd_2", "bos-wf-engine", new Object[0])));
        } else {
            // An equal value is left unchanged, but the record is still saved.
            if (!status.equals(dynamicObject.getString("value"))) {
                dynamicObject.set("value", status);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 是否批量处理完所有数据
     */
    private static boolean isRepairDataSuccess() {
        // Both filters must match, so a record whose value is anything other than true still lets
        // the repair run.
        QFilter qFilter1 = new QFilter("key", "=", "renovateWorkTransferRelatedData");
        QFilter qFilter2 = new QFilter("value", "=", "true");
        QFilter[] qFilters = {qFilter1, qFilter2};
        return QueryServiceHelper.exists("wf_confcenter", qFilters);
    }
}
