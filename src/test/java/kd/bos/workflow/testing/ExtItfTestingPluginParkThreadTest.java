/*
 * Runs notify on its own thread and shows that it is still blocked after 100 ms, then ends soon
 * after an interrupt.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class ExtItfTestingPluginParkThreadTest {

    @Test
    void notifyReturnsWhenInterrupted() throws InterruptedException {
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        execution.setId(1L);
        Thread thread = new Thread(() -> new ExtItfTestingPluginParkThread().notify(execution));
        thread.start();
        Thread.sleep(100);
        assertTrue(thread.isAlive());
        thread.interrupt();
        thread.join(5000);
        // If notify ignored the interrupt, the five-second join would time out and the thread
        // would still be alive.
        assertFalse(thread.isAlive());
    }
}
