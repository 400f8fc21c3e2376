/*
 * Checks what NodeTemplateNodeControlTestPlugin does on new data. It must enable 29 controls, give
 * the parent view the same enabled map, set isCustomEnable to true in the page cache and send
 * exactly one form action, which goes to the parent.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class NodeTemplateNodeControlTestPluginTest {

    @Test
    void afterCreateNewData() {
        FormView parent = new FormView();
        // Built with a parent because the plugin's effects are expected to reach that parent view.
        FormView view = new FormView(new FormShowParameter(), parent);
        view.addPlugin(new NodeTemplateNodeControlTestPlugin());
        view.createNewData();
        assertEquals(29, view.getEnabled().size());
        assertTrue(view.getEnabled().values().stream().allMatch(Boolean.TRUE::equals));
        assertTrue(view.getEnabled().keySet().containsAll(List.of("skipcondition", "auditpointwhenmatch",
            "autocoordinate", "btn_auditpointsupd")));
        assertEquals(view.getEnabled(), parent.getEnabled());
        assertEquals("true", view.getPageCache().get("isCustomEnable"));
        assertEquals(List.of(parent), view.getSentFormActions());
    }
}
