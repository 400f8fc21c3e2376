// Stand-in for the host platform's WfConfigurationUtil: holds only what this project calls.
package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The workflow configuration: values of the configuration centre (wf_confcenter rows by key) and the
 * button names, which the centre may override under "wf.<name>" keys.
 */
public class WfConfigurationUtil {

    /** The value stored under the key, or null. */
    public static Object getConfigCenterVal(String key) {
        for (DynamicObject row : QueryServiceHelper.query("wf_confcenter", "value",
                new QFilter[] {new QFilter("key", "=", key)})) {
            return row.get("value");
        }
        return null;
    }

    /** Whether user names are shown formatted (key "wf.displaySetting" is "true"). */
    public static boolean isDisplaySetting() {
        return "true".equals(getConfigCenterVal("wf.displaySetting"));
    }

    public static String getUrgeName() {
        return name("wf.urgeName", ResManager.loadKDString("催办", "WfConfigurationUtil_1", "bos-wf-engine"));
    }

    public static String getCoordinateName() {
        return name("wf.coordinateName", ResManager.loadKDString("协办", "WfConfigurationUtil_2", "bos-wf-engine"));
    }

    public static String getTransferName() {
        return name("wf.transferName", ResManager.loadKDString("转交", "WfConfigurationUtil_3", "bos-wf-engine"));
    }

    public static String getCirculationName() {
        return name("wf.circulationName", ResManager.loadKDString("传阅", "WfConfigurationUtil_4", "bos-wf-engine"));
    }

    private static String name(String key, String defaultName) {
        Object name = getConfigCenterVal(key);
        return name == null ? defaultName : name.toString();
    }
}
