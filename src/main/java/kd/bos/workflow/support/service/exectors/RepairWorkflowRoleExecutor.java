/*
 * Recomputes, for each role assignment row, whether its org is an administrative org, and writes
 * that flag and a JSON parameter back in batches taken in descending entry-id order. execute picks
 * up the last entry id carried in require, keeps it in the entryId field shared with
 * repairRoleEntry, and calls repairRoleEntry up to times rounds. A round that reads fewer rows
 * than the limit ends the task and writes the completion key to the config center; otherwise the
 * lowest id read becomes the exclusive bound for the next round.
 */
package kd.bos.workflow.support.service.exectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;
import kd.bos.workflow.support.util.WfSupportUtil;

/**
 * 重新计算所有角色分配的参与组织是否为行政组织：
 * 更新 fincludadminsub，参数 fparam="{"isAdminOrg":是否行政组织}"，
 * 全部处理完后写入配置 workflow.role.isRepairWorkflowRoleIncludeAdminSubComplete=true
 */
public class RepairWorkflowRoleExecutor implements HistoryRepairTaskExecutor {

    /**
     * Key in require under which the lowest entry id of the last full batch is carried between
     * runs.
     */
    private static final String LASTENTRYID = "lastentryid";
    private static final String ORG = "org";
    private static final String ENTRYID = "entryId";
    private static final String ISADMINORG = "isAdminOrg";
    private static final String WF_CONF_KEY = "workflow.role.isRepairWorkflowRoleIncludeAdminSubComplete";

    /**
     * Cursor shared by execute and repairRoleEntry; null means no bound, so reading starts at the
     * highest entry id.
     */
    private Long entryId = null;

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception {
        int times = param.getTimes();
        int limitSize = param.getLimitSize();

        // 参考例：{"lastentryid":123456}
        Map<String, Object> require = param.getRequire();
        if (require == null) {
            require = new HashMap<>(2);
        }

        // Without a stored id the field keeps its current value, which is null on a new instance.
        if (require.get(LASTENTRYID) != null) {
            entryId = (Long) require.get(LASTENTRYID);
        }

        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        for (int i = 0; i < times; i++) {
            if (repairRoleEntry(limitSize, require)) {
                WfSupportUtil.writeWfConfCenterInfo(WF_CONF_KEY, "true", "global", null);
                result.setState(RepairTaskState.FINISHED);
                result.setRequire(require);
                return result;
            }
        }

        result.setRequire(require);
        result.setState(RepairTaskState.RUNNING);
        return result;
    }

    /**
     * 批量处理角色分配数据
     *
     * @param limitSize 每次处理多少条数据
     * @param require   EntryId 下一次处理的entryId，entryId<require的才处理
     */
    private boolean repairRoleEntry(int limitSize, Map<String, Object> require) {
        // 1、查询出所有处理的分配数据
        DynamicObjectCollection collection = getNeedRepairRoleEntry(limitSize, entryId);

        Set<Long> orgIds = new HashSet<>(collection.size());

        // Rows whose org is missing or empty are left out of the lookup and later get false.
        collection.stream().filter(row -> row != null && WfUtils.isNotEmpty(row.getLong(ORG)))
                .forEach(row -> orgIds.add(row.getLong(ORG)));

        Map<Long, Boolean> adminOrgMap = new HashMap<>(orgIds.size());

        if (!orgIds.isEmpty()) {
            // 2、查询是行政单元的org
            QFilter[] qFilters = new QFilter[1];
            // Only orgs that have a structure row with view 1 (Long.valueOf of "01") are marked;
            // every org not returned maps to false.
            qFilters[0] = new QFilter("view", "=", Long.valueOf("01")).and(new QFilter("org", "in", orgIds));
            DynamicObject[] adminOrgs = BusinessDataServiceHelper.load("bos_org_structure", ORG, qFilters);

            for (DynamicObject adminOrg : adminOrgs) {
                if (WfUtils.isNotEmpty(adminOrg.getLong("org.id"))) {
                    adminOrgMap.put(adminOrg.getLong("org.id"), true);
                }
            }
        }

        // 3、批量修改包含行政下行政字段
        List<Object[]> paramsList = new ArrayList<>(collection.size());
        // One map is reused and cleared for each row, so each row's JSON holds only isAdminOrg,
        // for example {"isAdminOrg":true}.
        Map<String, Object> params = new HashMap<>(1);
        collection.forEach(row -> {
            List<Object> rowParams = new ArrayList<>(2);
            // The flag is true exactly when the org was found in the structure lookup.
            rowParams.add(adminOrgMap.get(row.getLong(ORG)) != null);

            params.put(ISADMINORG, adminOrgMap.get(row.getLong(ORG)) != null);
            rowParams.add(SerializationUtils.toJsonString(params));
            rowParams.add(row.getLong(ENTRYID));

            paramsList.add(rowParams.toArray(new Object[0]));
            params.clear();
        });
        // Rows are updated by entry id, in chunks of limitSize.
        WfDBUtils.executeBatch("update t_wf_roleentry set fincludadminsub = ?, fparam = ? where fentryid = ?",
                paramsList, limitSize);

        // A full batch means more rows may remain. For example, limit 100 with 250 rows gives
        // batches of 100, 100 and 50, and the short third batch returns true; with exactly 200
        // rows the third batch is empty and also ends the task.
        if (collection.size() == limitSize) {
            entryId = collection.get(collection.size() - 1).getLong(ENTRYID);
            require.put(LASTENTRYID, entryId);
            return false;
        }
        return true;
    }

    /**
     * 查询角色分配集合
     *
     * @param limitSize 每次查询多少条数据
     * @param entryId   下一次处理的entryId，只查询小于它的数据
     */
    private DynamicObjectCollection getNeedRepairRoleEntry(int limitSize, Long entryId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select top ").append(limitSize).append(" a.fentryid entryId, a.forg org from t_wf_roleentry a");

        // A null or empty id adds no bound, so the first batch takes the highest entry ids.
        if (WfUtils.isNotEmpty(entryId)) {
            sql.append(" where a.fentryid < ").append(entryId);
        }

        // Descending order puts the lowest id in the last row, which repairRoleEntry uses as the
        // next cursor.
        sql.append(" order by a.fentryid desc");
        try (DataSet ds = DB.queryDataSet("RepairWorkflowRoleExecutor", DBRoute.workflow, sql.toString())){
            // Rows are turned into plain objects inside the try, before the data set is closed.
            return ORM.create().toPlainDynamicObjectCollection(ds);
        }
    }
}
