/*
 * Checks that CallFreeFlowPluginTest.notify stores a JSON process of three chained nodes in an
 * execution variable, keyed by the current element's free-flow key. The loop checks the chain
 * order through nextNodes. Every node must offer a default RejectFirst decision that points at the
 * model's audit node. Nodes after the first must also add a non-default RejectBefore decision that
 * points at their predecessor.
 */
package kd.bos.workflow.design.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class CallFreeFlowPluginTestTest {

    @Test
    void notifyStoresChain() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        // A minimal model holding a start event, an audit node and a flow between them; audit is
        // the reject-to-first target that is expected below.
        DB.execute(DBRoute.workflow, "insert into t_wf_resource (fid, fdata) values (1, ?)", """
            {"id":"p","type":"Process","childShapes":[{"id":"s","type":"StartSignalEvent"},
             {"id":"audit","type":"AuditTask"},{"id":"f","type":"SequenceFlow","source":"s","target":"audit"}]}""");
        DB.execute(DBRoute.workflow, "insert into t_wf_procdef (fid, fkey, fversion, fresourceid) values (10, 'p', 1, 1)");
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        execution.setProcessDefinitionId(10L);
        FlowElement current = new FlowElement();
        current.setId("ff");
        execution.setCurrentFlowElement(current);
        CallFreeFlowPluginTest plugin = new CallFreeFlowPluginTest();
        plugin.notify(execution);
        // The variable name comes from getFreeFlowNodeKey with the current element id ff, which is
        // the same id set on the execution above.
        JSONObject process = JSON.parseObject((String) execution.getVariable(plugin.getFreeFlowNodeKey("ff")));
        JSONArray nodes = process.getJSONArray("flowElements");
        assertEquals(3, nodes.size());
        // The process-level nextNodes entry must be the first node, which makes that node the
        // entry point of the chain.
        assertEquals(nodes.getJSONObject(0).getString("id"), process.getJSONArray("nextNodes").getString(0));
        for (int i = 0; i < 3; i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (i < 2) {
                assertEquals(nodes.getJSONObject(i + 1).getString("id"), node.getJSONArray("nextNodes").getString(0));
            }
            JSONArray options = node.getJSONObject("extProps").getJSONArray("decisionOptions");
            // For example, node 0 has only RejectFirst (1 option), while nodes 1 and 2 also get
            // RejectBefore (2 options).
            assertEquals(i == 0 ? 1 : 2, options.size());
            assertEquals("RejectFirst", options.getJSONObject(0).getString("number"));
            assertEquals(true, options.getJSONObject(0).getBoolean("defaultDecision"));
            assertEquals("audit", options.getJSONObject(0).getJSONArray("rejectOptions").getJSONObject(0).getString("itemId"));
            if (i > 0) {
                JSONObject before = options.getJSONObject(1);
                assertEquals("RejectBefore", before.getString("number"));
                assertEquals(false, before.getBoolean("defaultDecision"));
                assertEquals(nodes.getJSONObject(i - 1).getString("id"),
                        before.getJSONArray("rejectOptions").getJSONObject(0).getString("itemId"));
            }
        }
    }
}
