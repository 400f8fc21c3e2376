/*
 * Finds, for each entity number, the enabled process definitions with the most history process
 * instances created in the last 30 days, and caches them as comma-separated id lists. A cache flag
 * guards the work. If the flag is present, execute returns null at once. Otherwise it is set only
 * after every list has been cached. Any failure is only logged, and a RUNNING result is returned
 * either way.
 */
package kd.bos.workflow.support.service.exectors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

public class CalcHiProcInstCacheExecutor implements HistoryRepairTaskExecutor {
    private static Log log = LogFactory.getLog(CalcHiProcInstCacheExecutor.class);

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception {
    	// While the flag is cached, a repeat call skips the calculation and returns null rather
    	// than a result.
    	if (WfUtils.isNotEmpty(WfCacheHelper.getCalcHiProcInstExecuting())) {
			log.debug("CalcHiProcInstCacheExecutor inCache return");
			return null;
		}
        try {
        	Map<Long,String> enabledProcDef = new HashMap<>();
        	QFilter qf = new QFilter("enable", "=", "enable");
			DynamicObjectCollection enabledProc = QueryServiceHelper.query("wf_processdefinition", "id", new QFilter[] {qf});
			if (WfUtils.isNotEmptyForCollection(enabledProc)) {
				for (DynamicObject entity : enabledProc) {
					//转换成Long类型
        			enabledProcDef.put(Long.parseLong(entity.get("id").toString()), "");
        		}
			}
        	//获取前30天的汇总
        	Map<String, List<Long>> cacheMap = new HashMap<String, List<Long>>(10);
            int entityNumberSize = 10;
            int procDefIdsSize = 10;

            int limitSize = param.getLimitSize();
            int times = param.getTimes();
            // Caps accept only values from 11 to 100; limitSize 50 allows 50 entity numbers, while
            // 5 or 200 keep the default 10.
            if (limitSize > 10 && limitSize <= 100) {
                entityNumberSize = limitSize;
            }
            if (times > 10 && times <= 100) {
                procDefIdsSize = times;
            }
            
            
            Calendar calendar = Calendar.getInstance();
            //前30天
            int forMonth = 30;
            // Subtracting 30 from DAY_OF_YEAR also rolls back across month and year boundaries.
            calendar.add(Calendar.DAY_OF_YEAR, -forMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String calcDate =  sdf.format(calendar.getTime());
            
            StringBuilder sql = new StringBuilder();
            sql.append("select fprocdefid, fentitynumber, count(1) cnt from t_wf_hiprocinst ");
            // The date is embedded as a JDBC timestamp escape literal.
            sql.append("where fcreatedate >= {ts '").append(calcDate).append("'} ");
            // Sorting by count descending means the caps keep the most frequent pairs first.
            sql.append("group by fprocdefid,fentitynumber order by cnt desc");

            try (DataSet dataSet = DB.queryDataSet("CalcHiProcInstCacheExecutor.queryHiProcInst", DBRoute.workflow, sql.toString())) {
                Iterator<Row> iterator = dataSet.iterator();
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    int instanceCount = row.getInteger("cnt");
                    String entityNumber = row.getString("fentitynumber");
                    Long procDefId = row.getLong("fprocdefid");
                    // A pair needs at least 10 instances and an enabled definition. A new entity
                    // number is admitted while the map holds fewer than the cap.
                    if (instanceCount >= 10 && enabledProcDef.containsKey(procDefId) && (cacheMap.containsKey(entityNumber) || cacheMap.size() < entityNumberSize)) {
                        List<Long> defList = cacheMap.get(entityNumber);
                        if (defList == null) {
                            defList = new ArrayList<Long>(10);
                        }
                        // At most procDefIdsSize definitions per entity.
                        if (defList.size() < procDefIdsSize) {
                            defList.add(procDefId);
                            cacheMap.put(entityNumber, defList);
                        }
                    }
                }
            }

            //缓存多数流程定义
            for (Map.Entry<String, List<Long>> entry : cacheMap.entrySet()) {
                String entityNumber = entry.getKey();
                List<Long> defList = entry.getValue();
                WfCacheHelper.putMajorityDefIdsByEntityNumber(entityNumber,
                        WfUtils.listToString(defList, ","));
            }
            // On an exception this line is not reached, so the flag stays unset and a later call
            // recalculates.
            WfCacheHelper.putCalcHiProcInstExecuting();
        } catch (Exception e) {
            log.error("calcHiProcInstCache error", e);
        }
        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        result.setState(RepairTaskState.RUNNING);
        return result;
    }
}
