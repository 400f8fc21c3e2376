package kd.bos.workflow.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;

class NTTaskCancelListenerTest {

    @Test
    void afterCancelTaskLogs() {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(NTTaskCancelListener.class.getName());
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        TaskEntityImpl task = new TaskEntityImpl();
        task.setId(5L);
        task.set("taskdefinitionkey", "audit");
        new NTTaskCancelListener().afterCancelTask(task, "cancel", new HashMap<>());
        assertEquals(List.of("afterCancelTask:5,audit"), lines);
    }
}
