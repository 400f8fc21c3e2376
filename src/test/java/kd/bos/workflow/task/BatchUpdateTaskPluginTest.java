package kd.bos.workflow.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.workflow.LogLines;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class BatchUpdateTaskPluginTest {

    @Test
    void notifysLogsCurrentUser() {
        LogLines log = new LogLines(BatchUpdateTaskPlugin.class);
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("bob");
        new BatchUpdateTaskPlugin().notifys(List.<AgentExecution>of(new ExecutionEntityImpl()));
        assertEquals(List.of("userId:7 userName:bob"), log.lines);
    }
}
