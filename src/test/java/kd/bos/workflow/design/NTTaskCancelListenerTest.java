/*
 * Checks that NTTaskCancelListener.afterCancelTask writes one log line joining the task id and its
 * taskdefinitionkey, with the line captured through a LogLines instance bound to the listener's
 * class.
 */
package kd.bos.workflow.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.LogLines;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;

class NTTaskCancelListenerTest {

    @Test
    void afterCancelTaskLogs() {
        // Created before the call so that the line written during it is captured.
        LogLines log = new LogLines(NTTaskCancelListener.class);
        TaskEntityImpl task = new TaskEntityImpl();
        task.setId(5L);
        task.set("taskdefinitionkey", "audit");
        new NTTaskCancelListener().afterCancelTask(task, "cancel", new HashMap<>());
        assertEquals(List.of("afterCancelTask:5,audit"), log.lines);
    }
}
