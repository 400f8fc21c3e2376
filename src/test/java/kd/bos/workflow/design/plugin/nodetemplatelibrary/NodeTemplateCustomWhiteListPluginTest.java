/*
 * Checks that creating new data makes NodeTemplateCustomWhiteListPlugin store, under
 * customWhiteProperties in the page cache, a JSON array of eight property names in exactly this
 * order.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class NodeTemplateCustomWhiteListPluginTest {

    @Test
    void afterCreateNewData() {
        FormView view = new FormView();
        view.addPlugin(new NodeTemplateCustomWhiteListPlugin());
        view.createNewData();
        assertEquals("[\"expireTime\",\"auditPoints\",\"timeControls\",\"expireType\",\"timeUnit\",\"expirebtn\","
            + "\"expressionType\",\"auditPointWhenMatch\"]", view.getPageCache().get("customWhiteProperties"));
    }
}
