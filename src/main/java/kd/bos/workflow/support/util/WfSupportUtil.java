/*
 * Helpers for the workflow support code: an upsert into the wf_confcenter configuration entity
 * matched on type and key, a second entry point with another argument order, and an integer check.
 */
package kd.bos.workflow.support.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 工作流运维工具
 */
public class WfSupportUtil {

    private static final String WF_CONFCENTER = "wf_confcenter";

    /**
     * 新增或更新配置中心（wf_confcenter）中该类型、该key的配置；description为空时保留原描述
     */
    public static void updateWfConfCenterInfo(String type, String key, String value, String description) {
        QFilter[] filters = {new QFilter("type", "=", type), new QFilter("key", "=", key)};
        // Loads the existing row with the fields it may overwrite. When none is found, a new
        // object gets type and key set, so one save covers both insert and update.
        DynamicObject conf = BusinessDataServiceHelper.loadSingle(WF_CONFCENTER, "id,type,key,value,description", filters);
        if (conf == null) {
            conf = BusinessDataServiceHelper.newDynamicObject(WF_CONFCENTER);
            conf.set("type", type);
            conf.set("key", key);
        }
        conf.set("value", value);
        // A null description keeps the stored one, while an empty string replaces it.
        if (description != null) {
            conf.set("description", description);
        }
        SaveServiceHelper.save(new DynamicObject[] {conf});
    }

    /**
     * 同updateWfConfCenterInfo，参数顺序不同
     */
    public static void writeWfConfCenterInfo(String key, String value, String type, String description) {
        updateWfConfCenterInfo(type, key, value, description);
    }

    /**
     * 是否为Integer.parseInt可解析的整数
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        try {
            // Values outside the int range, decimals and blanks fail to parse and return false; a
            // leading sign is accepted.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
