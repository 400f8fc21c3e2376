/*
 * Drives the batch-update task plugin through a form view and checks what reaches ProcessEngines.
 * Each grid row carries a task id, a user id and names. setUp clears the database and the engine
 * request log, seeds three tasks and attaches the plugin, so each test counts requests from zero.
 * sentIds reads task ids from the most recent recorded request. The second test checks that
 * notifys logs the user taken from the request context.
 */
package kd.bos.workflow.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.LogLines;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BatchUpdateTaskPluginTest {
    private final FormView view = new FormView();

    @BeforeEach
    void setUp() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        // The click test reads task 1 back by id, so that task row must exist before the plugin
        // runs.
        for (long id : new long[] {1L, 2L, 2210254337801959424L}) {
            DB.execute(DBRoute.workflow, "insert into t_wf_task (fid) values (?)", id);
        }
        view.addPlugin(new BatchUpdateTaskPlugin());
    }

    /**
     * Appends one entry row and derives the formatter and subject from the arguments: row(1L, 12L,
     * "b") gives formatter u12 and subject b-s, which are the values read back later.
     */
    private void row(long taskId, long userId, String name) {
        DynamicObject row = view.getModel().getEntryEntity("entryentity")
            .get(view.getModel().createNewEntryRow("entryentity"));
        row.set("taskid", taskId);
        row.set("userid", userId);
        row.set("usernameformatter", "u" + userId);
        row.set("taskname", name);
        row.set("billsubject", name + "-s");
    }

    @SuppressWarnings("unchecked")
    private List<Long> sentIds() {
        // Only the latest request is read, so each call must follow the click it checks. Index 1
        // of the recorded argument array holds the parameter list.
        Object[] last = ProcessEngines.REQUESTS.get(ProcessEngines.REQUESTS.size() - 1);
        return ((List<TaskAndParticipantBatchUpdateParams>) last[1]).stream()
            .map(p -> ((AbstractEntity) p.getTaskInfo()).getId()).collect(Collectors.toList());
    }

    @Test
    void click() {
        row(1L, 11L, "a");
        // Two rows share task 1, yet the single request carries task 1 only once: the sorted ids
        // are 1 and 2, and the tip reports 2 of 2 tasks.
        row(1L, 12L, "b");
        row(2L, 11L, "c");
        view.click("buttonap");
        assertEquals(1, ProcessEngines.REQUESTS.size());
        assertEquals(List.of(1L, 2L), sentIds().stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("2 of 2 tasks updated."), view.getShown("tip"));
        DynamicObject task = QueryServiceHelper.query("wf_task", "name,subject",
            new QFilter[] {new QFilter("id", "=", 1L)}).get(0);
        // Row b, added after row a for the same task, is the one whose name and subject end up
        // stored.
        assertEquals("b", task.getString("name"));
        assertEquals("b-s", task.getString("subject"));
        // Both users on task 1 end up as identity links, so duplicate task rows still keep every
        // participant.
        assertEquals(2, QueryServiceHelper.query("wf_identitylink", "userid",
            new QFilter[] {new QFilter("taskid", "=", 1L)}).size());

        // The other buttons send generated batches: buttonap1 sends 100 tasks from 111111 to
        // 111210, buttonap2 sends 101 tasks whose last id is 100, and buttonap3 only has to run
        // without throwing.
        view.click("buttonap1");
        assertEquals(100, sentIds().size());
        assertEquals(111111L, sentIds().get(0));
        assertEquals(111210L, sentIds().get(99));
        view.click("buttonap2");
        assertEquals(101, sentIds().size());
        assertEquals(100L, sentIds().get(100));
        assertDoesNotThrow(() -> view.click("buttonap3"));
    }

    @Test
    void notifysLogsCurrentUser() {
        LogLines log = new LogLines(BatchUpdateTaskPlugin.class);
        // The logged line uses the request user, not anything on the execution, in the form
        // userId:<id> userName:<name>.
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("bob");
        new BatchUpdateTaskPlugin().notifys(List.<AgentExecution>of(new ExecutionEntityImpl()));
        assertEquals(List.of("userId:7 userName:bob"), log.lines);
    }
}
