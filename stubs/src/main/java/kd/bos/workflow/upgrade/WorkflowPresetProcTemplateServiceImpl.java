// Stand-in for the host platform's WorkflowPresetProcTemplateServiceImpl: holds only what this project calls.
package kd.bos.workflow.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Deploys preset process templates: each template is a script row of wf_deploysql (filecontent,
 * statements ending with ";" at a line end) run on the workflow database.
 */
public class WorkflowPresetProcTemplateServiceImpl {

    protected static final Log log = LogFactory.getLog(WorkflowPresetProcTemplateServiceImpl.class);

    /**
     * Runs the row's script, records issuccess, executiontime and errorinfo on the row, then hands
     * the result, the row id and the ids of its entry rows to afterDeployProcTemplate.
     */
    protected UpgradeResult deployProcTemplate(DynamicObject deployInfo) {
        UpgradeResult result = new UpgradeResult();
        String error = null;
        try {
            for (String statement : String.valueOf(deployInfo.getString("filecontent")).split(";\\s*(\\r?\\n|$)")) {
                if (!statement.trim().isEmpty()) {
                    DB.execute(DBRoute.workflow, statement);
                }
            }
            result.setSuccess(true);
        } catch (RuntimeException e) {
            error = e.getMessage();
            log.debug(String.format("deploy procTemplate %s failed: %s", deployInfo.getString("filename"), error));
        }
        deployInfo.set("issuccess", result.isSuccess());
        deployInfo.set("executiontime", new Date());
        deployInfo.set("errorinfo", error);
        SaveServiceHelper.save(new DynamicObject[] {deployInfo});
        Long id = deployInfo.getLong("id");
        List<Long> entryIds = new ArrayList<>();
        for (DynamicObject entry : BusinessDataServiceHelper.loadSingle(id, "wf_deploysql")
                .getDynamicObjectCollection("entryentity")) {
            entryIds.add(Long.valueOf(entry.getPkValue().toString()));
        }
        afterDeployProcTemplate(result, id, entryIds);
        return result;
    }

    protected void afterDeployProcTemplate(UpgradeResult result, Long deployInfoId, List<Long> detailIds) {
    }
}
