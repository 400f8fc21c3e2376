/*
 * Checks that plugins E and F both return normally from notifyByWithdraw when no plugin parameters
 * are set, and throw ArithmeticException once iserror is 1. The same execution is reused, so the
 * parameter is set only after the first call.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class ExtItfTestingPluginETest {

    @Test
    void notifyByWithdrawFailsOnIsError() {
        for (IWorkflowPlugin plugin : new IWorkflowPlugin[] {new ExtItfTestingPluginE(), new ExtItfTestingPluginF()}) {
            ExecutionEntityImpl execution = new ExecutionEntityImpl();
            execution.setId(1L);
            plugin.notifyByWithdraw(execution);
            execution.setCurrentWFPluginParams(Map.of("iserror", "1"));
            assertThrows(ArithmeticException.class, () -> plugin.notifyByWithdraw(execution));
        }
    }
}
