/*
 * Tests the shared steps of BaseBpmnNodeValidator through NodeValidator, whose validate only
 * records checked under the current plan id. seed stores finished instance 20 and running instance
 * 21 of definition 10, plus live execution 30 of instance 20. It also sets up activity 40 of
 * instance 20 at node audit with task 50. The tests cover the log entries validateNode writes, how
 * getClonedExecution picks or rebuilds an execution, and the terminal check by end time.
 */
package kd.bos.workflow.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.impl.persistence.entity.cases.TestingPathEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.validation.validator.util.BpmnNodeValidateUtil;

class BaseBpmnNodeValidatorTest {

    static class NodeValidator extends BaseBpmnNodeValidator {
        @Override
        protected void validate(HistoricActivityInstanceEntity activityInstance, TestingPathEntity pathItem) {
            // checked lands between the start and success lines under plan 601, so
            // getTestingPlanId returns the id that was passed to validateNode.
            BpmnNodeValidateUtil.recordValidateInfo(getTestingPlanId(), "checked");
        }
    }

    private final HistoricActivityInstanceEntity activity = new HistoricActivityInstanceEntity();

    @BeforeEach
    void seed() {
        StandInDatabase.reset();
        // Instance 20 has an end time and instance 21 has none, which is what isProcessTerminal
        // tells apart.
        DB.execute(DBRoute.workflow, "insert into t_wf_hiprocinst (fid, fprocessinstanceid, fprocdefid, fbusinesskey, fendtime)"
                + " values (20, 20, 10, 'b1', current_timestamp), (21, 21, 10, 'b2', null)");
        // Execution 30 has business key live and activity old, so the clone test can tell a loaded
        // execution from a rebuilt one and see its activity replaced.
        DB.execute(DBRoute.workflow, "insert into t_wf_execution (fid, fprocinstid, fbusinesskey, factivityid) values (30, 20, 'live', 'old')");
        activity.setId(40L);
        activity.set("processinstanceid", 20L);
        activity.set("activityid", "audit");
        activity.set("taskid", 50L);
    }

    @Test
    void validateNodeRecordsStartAndSuccess() {
        activity.set("activitytype", "UserTask");
        activity.set("activityname", new LocaleString("Approve"));
        // A user task is logged by its activity name, giving three entries: a start line, checked,
        // and a green success line.
        new NodeValidator().validateNode(activity, new TestingPathEntity(), 601L);
        activity.set("activitytype", "SequenceFlow");
        // A sequence flow is logged with a fixed label and its activity id instead of a name. Two
        // calls give six entries, three per call.
        new NodeValidator().validateNode(activity, new TestingPathEntity(), 601L);
        List<String> infos = BpmnNodeValidateUtil.getValidateInfos(601L);
        assertEquals(6, infos.size());
        // The start line begins with a bracketed timestamp made of digits, dashes, colons and
        // spaces.
        assertTrue(infos.get(0).matches("\\[[-: 0-9]+\\]开始校验 Approve 节点"));
        assertEquals("checked", infos.get(1));
        assertEquals("<p style=\"color:green;\">Approve 节点校验成功。</p>", infos.get(2));
        assertTrue(infos.get(3).matches("\\[[-: 0-9]+\\]开始校验 连线 audit"));
        assertEquals("<p style=\"color:green;\">连线 audit 校验成功。</p>", infos.get(5));
    }

    @Test
    void getClonedExecution() {
        // Execution 30 exists, so the stored one is returned with its business key. Execution 31
        // does not, so it is rebuilt from historic instance 20 with that instance's business key,
        // definition 10, and 20 as parentid.
        activity.set("executionid", 30L);
        ExecutionEntityImpl live = (ExecutionEntityImpl) new NodeValidator().getClonedExecution(activity);
        assertEquals("live", live.getBusinessKey());
        activity.set("executionid", 31L);
        ExecutionEntityImpl rebuilt = (ExecutionEntityImpl) new NodeValidator().getClonedExecution(activity);
        assertEquals("b1", rebuilt.getBusinessKey());
        assertEquals(10L, rebuilt.getProcessDefinitionId());
        assertEquals(20L, rebuilt.get("parentid"));
        // Either way the clone is moved onto the activity, with node audit, current activity
        // instance 40 and current task 50, and keeps the execution id taken from the activity.
        for (ExecutionEntityImpl execution : List.of(live, rebuilt)) {
            assertEquals("audit", execution.getActivityId());
            assertEquals(40L, execution.get("currentactinstid"));
            assertEquals(50L, execution.get("currenttaskid"));
        }
        assertEquals(30L, live.getId());
        assertEquals(31L, rebuilt.getId());
    }

    @Test
    void isProcessTerminal() {
        assertTrue(new NodeValidator().isProcessTerminal(20L));
        assertFalse(new NodeValidator().isProcessTerminal(21L));
    }
}
