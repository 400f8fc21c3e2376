/*
 * Checks how the rule plugin reacts to the type in its event's JSON array. timeOut sleeps for
 * overtimeduration milliseconds and returns 1, and error throws KDBizException. Any other type, or
 * text that is not JSON, also returns 1.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.exception.KDBizException;

class BecTestRulePluginTest {

    @Test
    void handleEvent() {
        BecTestRulePlugin plugin = new BecTestRulePlugin();
        long start = System.nanoTime();
        assertEquals(1, plugin.handleEvent(new KDBizEvent("[{\"type\":\"timeOut\",\"overtimeduration\":50}]")));
        // 50 ms is 50,000,000 ns, which is the lower bound for the measured sleep.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        assertThrows(KDBizException.class, () -> plugin.handleEvent(new KDBizEvent("[{\"type\":\"error\"}]")));
        assertEquals(1, plugin.handleEvent(new KDBizEvent("[{\"type\":\"other\"}]")));
        assertEquals(1, plugin.handleEvent(new KDBizEvent("not json")));
    }
}
