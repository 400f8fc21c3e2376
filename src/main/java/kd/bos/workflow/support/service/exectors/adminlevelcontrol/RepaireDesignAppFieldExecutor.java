/*
 * Fills in the blank business application column (fbizapp) of four workflow design tables, in
 * batches, as a resumable repair task. The constructor fills a static map from entity number to
 * RepairEntityInfo. execute hands each entity number to repairDatas, which queries rows with a
 * blank bizapp and finds each row's application id, either by copying a referenced field or by
 * looking up form metadata. It then batch-updates the table by fid. Progress lives in the require
 * map, so the next call must receive the returned require to resume.
 */
package kd.bos.workflow.support.service.exectors.adminlevelcontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

import org.apache.commons.collections.map.HashedMap;

/**
 * 修复流程设计时的业务应用字段
 */
public class RepaireDesignAppFieldExecutor implements HistoryRepairTaskExecutor {

    /**
     * The first three entities copy the id from a referenced path such as entityid.bizapp.id.
     * wf_billsubjectmodel has no copy path, so its entitynumber is resolved through bos_formmeta.
     * The map is static, so each construction rewrites the same four keys.
     */
    public RepaireDesignAppFieldExecutor() {
        needRepairInfo.put("wf_processinfo",
                new RepairEntityInfo(null, "t_wf_processinfo", "entityid.bizapp.id"));
        needRepairInfo.put("wf_proctemplate",
                new RepairEntityInfo(null, "t_wf_proctpl", "entity.bizappid.id"));
        needRepairInfo.put("wf_mbillsummary_cfg",
                new RepairEntityInfo(null, "t_wf_mbillsummarycfg", "billtype.bizappid.id"));
        needRepairInfo.put("wf_billsubjectmodel",
                new RepairEntityInfo("entitynumber", "t_wf_billsubjectmodel", null));
    }

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception {

        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        int times = param.getTimes();
        int limitSize = param.getLimitSize();

        // A null require becomes an empty map; it carries the pending entity names and the lower
        // id bound of each entity between calls.
        Map<String, Object> require = Optional.ofNullable(param.getRequire())
            .orElseGet(() -> new HashMap<>(1));
        String entiyNumbers = (String) require.get("entityNumbers");
        Set<String> entiyNumberList = new HashSet<>(0);
        // Every call starts from all four built-in entities plus any names left in require; an
        // entity finished earlier gets an empty batch below its stored bound and drops out at
        // once.
        entiyNumberList.addAll(needRepairInfo.keySet());
        if (WfUtils.isNotEmpty(entiyNumbers)) {
            entiyNumberList.addAll(Arrays.asList(entiyNumbers.split(",")));
        }

        logger.debug(String.format("RepaireDesignAppFieldExecutor start entiyNumberList：%s", entiyNumberList));
        // The repair runs inside this predicate; entities for which it returns true leave the set.
        entiyNumberList
            .removeIf(entityNumber -> repairDatas(entityNumber, needRepairInfo.get(entityNumber), times, limitSize, require));
        // Unfinished entities are written back as a comma-joined string and keep the task RUNNING;
        // an empty set means FINISHED.
        if (!entiyNumberList.isEmpty()) {
            require.put("entityNumbers", String.join(",", entiyNumberList));
            result.setRequire(require);
            result.setState(RepairTaskState.RUNNING);
        } else {
            result.setState(RepairTaskState.FINISHED);
            result.setRequire(require);
        }
        return result;
    }

    /**
     * Returns true when the entity is finished: a short or empty batch, or an exception. Returns
     * false after maxTimes + 1 full batches. For example, times 2 and limitSize 500 touch at most
     * 1500 rows per call. The lowest id read so far is kept in require under the entity number, so
     * rows that cannot be repaired are not read again.
     */
    private Boolean repairDatas(String entityNumber, RepairEntityInfo repairInfo, int maxTimes, int limitSize,
        Map<String, Object> require) {
        try {
            // A non-empty copyField wins; e.g. wf_proctemplate selects
            // id,bizapp,entity.bizappid.id and copies that value, while wf_billsubjectmodel
            // selects entitynumber for lookup.
            boolean isNeedQueryBizapp = WfUtils.isEmpty(repairInfo.getCopyField());
            String selectFields = "id,bizapp," + (isNeedQueryBizapp ? repairInfo.getEntityNumberField() : repairInfo.getCopyField());
            for (int exeTimes = 0; exeTimes <= maxTimes; exeTimes++) {
                // Only rows whose bizapp is still blank and whose id is below the last batch are
                // selected, so each pass sees the next rows.
                QFilter blank = new QFilter("bizapp", "=", ' ');
                // The bound is the smallest id of the previous batch, since rows come in
                // descending id order and the last row's id is stored.
                Object lastId = require.get(entityNumber);
                DynamicObjectCollection datas =
                    QueryServiceHelper.query(entityNumber, selectFields, lastId == null ? new QFilter[] {blank}
                        : new QFilter[] {blank, new QFilter("id", "<", lastId)}, "id desc", limitSize);
                logger.debug(String.format("query entityNumber is %s, size is %s", entityNumber,
                    datas == null ? 0 : datas.size()));
                if (WfUtils.isNotEmptyForCollection(datas)) {
                    List<Object[]> params = new ArrayList<>(datas.size());
                    Set<String> entityNumbers = new HashSet<>(datas.size());
                    datas.forEach((data) -> {
                        if (isNeedQueryBizapp) {
                            entityNumbers.add(data.getString(repairInfo.getEntityNumberField()));
                        } else {
                            // Rows whose copied id is null are left out of the update.
                            Object bizappId = data.getString(repairInfo.getCopyField());
                            Object rowId = data.getLong("id");
                            if (bizappId != null) {
                                params.add(new Object[] {bizappId, rowId});
                            }
                        }
                    });

                    if (isNeedQueryBizapp) {
                        // One query resolves every entity number in the batch; numbers absent from
                        // bos_formmeta leave their rows unchanged.
                        DynamicObject[] dyns = BusinessDataServiceHelper.load("bos_formmeta", "number,bizappid",
                            new QFilter[] {new QFilter("number", "in", entityNumbers)});
                        Map<String, String> entityNumberBizapps = new HashMap<>(dyns.length);
                        for (DynamicObject dyn : dyns) {
                            entityNumberBizapps.put(dyn.getString("number"), dyn.getString("bizappid"));
                        }
                        datas.forEach(data -> {
                            Object bizappId = entityNumberBizapps.get(data.get(repairInfo.getEntityNumberField()));
                            Object rowId = data.getLong("id");
                            if (bizappId != null && rowId != null) {
                                params.add(new Object[] {bizappId, rowId});
                            }
                        });
                    }

                    StringBuilder sb = new StringBuilder();
                    // Parameters are ordered application id, then row id, to match the two
                    // placeholders.
                    sb.append("update ").append(repairInfo.getTableName()).append(" set fbizapp = ? where fid = ?");
                    logger.debug(String.format("update sql is %s, params is %s", sb, params));
                    WfDBUtils.executeBatch(sb.toString(), params, limitSize);
                    require.put(entityNumber, datas.get(datas.size() - 1).getLong("id"));
                }
                // A batch below limitSize means no blank rows remain under the bound; e.g.
                // limitSize 500 and 320 rows ends the entity after this update.
                if (WfUtils.isEmptyForCollection(datas) || datas.size() < limitSize) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A failing entity is logged and reported as finished, so it leaves the pending list
            // while its stored bound stays in require.
            logger.error(e);
            return true;
        }
        return false;
    }

    private static final Map<String, RepairEntityInfo> needRepairInfo = new HashedMap(5);

    private static final Log logger = LogFactory.getLog(RepaireDesignAppFieldExecutor.class);


    /**
     * One repair target: the physical table, plus either a copy path or an entity-number field.
     */
    static class RepairEntityInfo {
        private final String entityNumberField;//根据实体编码更新实体应用编码字段名
        private final String tableName;//数据表名
        private final String copyField; // 复制更新应用编码字段值来源，优先级高于实体编码

        public RepairEntityInfo(String entityNumberField, String tableName, String copyField) {
            this.entityNumberField = entityNumberField;
            this.tableName = tableName;
            this.copyField = copyField;
        }

        public String getEntityNumberField() {
            return entityNumberField;
        }

        public String getTableName() {
            return tableName;
        }

        public String getCopyField() {
            return copyField;
        }
    }
}
