/*
 * Rights-check sub-plugin that logs its input and drops only the first business key met across the
 * whole map. iteCount runs over every entry's list while returnCount stays 0, so only the first
 * key of the first iterated entry is removed. Lists left empty are omitted. Example: {A: [1, 2],
 * B: [3]} with A first gives {A: [2], B: [3]}. If nothing remains, as with {A: [1]}, the original
 * map is returned, and null or empty input returns null.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.engine.IApprovalEngineSubPlugin;

/**
 * 审批引合扩展测试模型
 */
public class ApprovalEngineSubPluginTest implements IApprovalEngineSubPlugin{

    protected Log logger = LogFactory.getLog(this.getClass());

    @Override
    public Map<String, List<Object>> executeCheckingRight(Map<String, List<Object>> entityInfos, Long userId) {
        if(null==entityInfos||entityInfos.isEmpty()){
            return null;
        }
        logger.info("kd.bos.workflow.unittest.plugin.taskcenter.ApprovalEngineSubPluginTest.executeCheckingRight params is :"+entityInfos);
        Map<String, List<Object>> entityInfosReturn=new HashMap<>();
        //为了测试方便，这里不进行合引单据单据编号，值进行删除第一行数据
        int returnCount=0;
        Set<Map.Entry<String, List<Object>>> entrySet=entityInfos.entrySet();
        Iterator<Map.Entry<String, List<Object>>> ite=entrySet.iterator();
        Map.Entry<String, List<Object>> entry=null;
        String key=null;
        List<Object> businessKeys=null;
        int iteCount=0;
        // Entries follow the input map's own iteration order, which decides whose first key is
        // dropped.
        while(ite.hasNext()){
            entry=ite.next();
            key=entry.getKey();
            businessKeys=entry.getValue();
            List<Object> businessKeysR=new ArrayList<>();
            for(Object businessKey:businessKeys){
                if(iteCount!=returnCount){
                    businessKeysR.add(businessKey);
                }

                iteCount++;
            }

            if(!businessKeysR.isEmpty()){
                entityInfosReturn.put(key, businessKeysR);
            }

        }
        if(entityInfosReturn.isEmpty()){
            return entityInfos;
        }
        return entityInfosReturn;
    }

}
