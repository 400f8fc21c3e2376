/*
 * Checks that adding the plugin fills the page cache with a JSON object of 17 button names.
 * discussname maps three locales to names ending in _test1, and every other entry is a single
 * string ending in _test.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class SetApprovalButtonNamePluginTest {

    @Test
    void initialize() {
        FormView view = new FormView();
        view.addPlugin(new SetApprovalButtonNamePlugin());
        JSONObject names = JSON.parseObject(view.getPageCache().get("approvalbuttonnamecachekey"));
        assertEquals(17, names.size());
        assertEquals(Map.of("en_US", "discusslocal_test1", "zh_CN", "讨论_test1", "zh_TW", "讨论_TW_test1"),
            names.remove("discussname"));
        names.values().forEach(v -> assertTrue(((String) v).endsWith("_test"), v + ""));
        assertEquals("同意_test", names.get("mbaritem_approvalname"));
    }
}
