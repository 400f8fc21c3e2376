/*
 * Retries deployment of process templates whose earlier deployment failed, using the
 * deployProcTemplate inherited from the parent class. execute loads every wf_deploysql row with
 * issuccess false and type proctpl, newest id first, deploys each in turn and reports TOHANDLE if
 * any deployment still fails, otherwise FINISHED; afterDeployProcTemplate removes detail entry
 * rows by id.
 */
package kd.bos.workflow.support.service.exectors;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;
import kd.bos.workflow.upgrade.WorkflowPresetProcTemplateServiceImpl;

public class PresetProcessTemplateServiceExecutor extends WorkflowPresetProcTemplateServiceImpl implements HistoryRepairTaskExecutor {

    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception {
        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        // FINISHED is the default, which also covers the case of no failed rows.
        result.setState(RepairTaskState.FINISHED);
        String fields = "id, filename, filecontent, issuccess, executiontime, errorinfo";
        QFilter[] filters = new QFilter[] {new QFilter("issuccess", "=", false), new QFilter("type", "=", "proctpl")};
        DynamicObject[] deployInfos = BusinessDataServiceHelper.load("wf_deploysql", fields, filters, "id desc");
        if (deployInfos.length < 1) {
            log.debug("No unsuccessful scripts executed.");
        } else {
            boolean success = true;
            // Every row is attempted even after a failure; a single failure marks the whole task
            // TOHANDLE.
            for (DynamicObject deployInfo : deployInfos) {
                log.debug(String.format("begin deploy procTemplate %s.", deployInfo.getString("filename")));
                UpgradeResult ret = deployProcTemplate(deployInfo);
                if (!ret.isSuccess()) {
                    success = false;
                }
            }
            if (!success) {
                result.setState(RepairTaskState.TOHANDLE);
            }
        }
        return result;
    }

    /**
     * Deletes the entryentity rows of wf_deploysql whose ids are in detailIds; a null or empty
     * list deletes nothing, and result and deployInfoId are not used.
     */
    protected void afterDeployProcTemplate(UpgradeResult result, Long deployInfoId, List<Long> detailIds) {
        if (detailIds == null || detailIds.isEmpty()) {
            return;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("wf_deploysql");
        EntityType entryEntityType = entityType.getAllEntities().get("entryentity");
        DeleteServiceHelper.delete(entryEntityType, detailIds.toArray());
    }

}
