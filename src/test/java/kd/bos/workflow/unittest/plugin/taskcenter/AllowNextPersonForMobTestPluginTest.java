/*
 * Opens the mobile next-person form for process instance 1, with node n1 assigned to 7. It checks
 * that creating data leaves allNodeInfo and schemeId out of the page cache, and that ok returns an
 * empty map and closes the view.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class AllowNextPersonForMobTestPluginTest {

    @Test
    void createNewDataAndOk() {
        FormView view = new FormView();
        AllowNextPersonForMobTestPlugin plugin = new AllowNextPersonForMobTestPlugin();
        view.addPlugin(plugin);
        view.getFormShowParameter().setCustomParam("processinstanceid", 1L);
        view.getFormShowParameter().setCustomParam("nodeassignvalue", "{\"n1\":\"7\"}");
        view.createNewData();
        assertNull(view.getPageCache().get("allNodeInfo"));
        assertNull(view.getPageCache().get("schemeId"));
        view.click("ok");
        assertEquals(Map.of(), view.getReturnData());
        assertTrue(view.isClosed());
    }
}
