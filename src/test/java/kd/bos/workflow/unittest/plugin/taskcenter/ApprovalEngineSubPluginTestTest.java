/*
 * Checks executeCheckingRight. With more than one key, the first entry loses its first element, so
 * A [1, 2] becomes A [2] while B is unchanged. A one-key map comes back as the same instance, null
 * gives null, and the Ok variant returns null.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApprovalEngineSubPluginTestTest {

    @Test
    void executeCheckingRightDropsFirstKey() {
        ApprovalEngineSubPluginTest plugin = new ApprovalEngineSubPluginTest();
        Map<String, List<Object>> infos = new LinkedHashMap<>();
        infos.put("A", List.of(1, 2));
        infos.put("B", List.of(3));
        assertEquals(Map.of("A", List.of(2), "B", List.of(3)), plugin.executeCheckingRight(infos, 1L));
        // Map.of is immutable, so getting the same instance back shows the single-key case neither
        // copies nor edits the map.
        Map<String, List<Object>> single = Map.of("A", List.of(1));
        assertSame(single, plugin.executeCheckingRight(single, 1L));
        assertNull(plugin.executeCheckingRight(null, 1L));
        assertNull(new ApprovalEngineSubPluginOkTest().executeCheckingRight(infos, 1L));
    }
}
