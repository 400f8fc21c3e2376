/*
 * Tests HRNodeValidatePlugin on a model parsed from designer JSON. The model has two HR activities
 * that both lead to a user task, one with and one without a participant, and B also leads to A.
 */
package kd.bos.workflow.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.dynprocess.freeflow.WFValidationError;

class HRNodeValidatePluginTest {

    @Test
    void validatePlugin() {
        String json = """
            {"id":"p","type":"Process","childShapes":[
             {"id":"a","type":"HRActivity","properties":{"name":"A"}},
             {"id":"b","type":"HRActivity","properties":{"name":"B","participant":[{"type":"user"}]}},
             {"id":"c","type":"UserTask","properties":{"name":"C"}},
             {"id":"f1","type":"SequenceFlow","source":"a","target":"c"},
             {"id":"f2","type":"SequenceFlow","source":"b","target":"c"},
             {"id":"f3","type":"SequenceFlow","source":"b","target":"a"}]}""";
        Map<String, Object> param = new HashMap<>();
        param.put("processNumber", "p1");
        param.put("flowElements", DesignerModelUtil.getBpmnModel(json).getMainProcess().getFlowElements());
        // A, which has no participant property, yields an error. B has two outgoing flows, f2 and
        // f3, and its warning text contains 2.
        List<WFValidationError> errors = new HRNodeValidatePlugin().validatePlugin(param);
        // Errors come in model order, A before B.
        assertEquals(2, errors.size());
        assertEquals("error", errors.get(0).getInfoType());
        assertEquals("A", errors.get(0).getObjName());
        assertTrue(errors.get(0).getInfo().contains("A"));
        assertEquals("warning", errors.get(1).getInfoType());
        assertEquals("B", errors.get(1).getObjName());
        assertTrue(errors.get(1).getInfo().contains("B") && errors.get(1).getInfo().contains("2"));
        // An empty element list gives no errors.
        param.put("flowElements", new ArrayList<>());
        assertTrue(new HRNodeValidatePlugin().validatePlugin(param).isEmpty());
    }
}
