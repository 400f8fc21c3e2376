package kd.bos.workflow.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class BatchUpdateTaskPluginTest {

    @Test
    void notifysLogsCurrentUser() {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(BatchUpdateTaskPlugin.class.getName());
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("bob");
        new BatchUpdateTaskPlugin().notifys(List.<AgentExecution>of(new ExecutionEntityImpl()));
        assertEquals(List.of("userId:7 userName:bob"), lines);
    }
}
