/*
 * Checks that the plugin offers two dimension values for a call-activity multi-instance, the
 * second being 76039528. It also checks that calcUserIds turns the multiInst_dimensionValue
 * variable into a one-element id list, and gives an empty list while that variable is unset.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.extitf.WFCallActivityMultiInstDimensionItem;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class ExtItfCallActivityMultiInstTestPluginTest {

    @Test
    void dimensionsAndUsers() {
        ExtItfCallActivityMultiInstTestPlugin plugin = new ExtItfCallActivityMultiInstTestPlugin();
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        List<WFCallActivityMultiInstDimensionItem> items = plugin.getCallActivityMultiInstDimensionValues(execution);
        assertEquals(2, items.size());
        assertEquals(76039528L, items.get(1).getValue());
        assertTrue(plugin.calcUserIds(execution).isEmpty());
        // The variable is stored as a string, and calcUserIds is expected to parse it into a Long.
        execution.setVariable("multiInst_dimensionValue", "76039528");
        assertEquals(List.of(76039528L), plugin.calcUserIds(execution));
    }
}
