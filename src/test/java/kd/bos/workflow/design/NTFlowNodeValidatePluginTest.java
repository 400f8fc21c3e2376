/*
 * Tests NTFlowNodeValidatePlugin with a deployed definition p2 whose resource holds one AuditTask
 * with an extension attribute group. The param names the process, the bill entity, the node
 * template and an sscApprovals list.
 */
package kd.bos.workflow.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.dynprocess.freeflow.WFValidationError;

class NTFlowNodeValidatePluginTest {

    @Test
    void validatePlugin() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        DB.execute(DBRoute.workflow, "insert into t_wf_resource (fid, fdata) values (1, ?)",
                "{\"id\":\"p\",\"type\":\"Process\",\"childShapes\":[{\"id\":\"a\",\"type\":\"AuditTask\","
                + "\"properties\":{\"extAttrGroup\":{\"g\":{\"x\":1}}}}]}");
        // Links definition 10 to resource 1 so that the plug-in can load the model of p2.
        DB.execute(DBRoute.workflow, "insert into t_wf_procdef (fid, fkey, fversion, fresourceid) values (10, 'p2', 1, 1)");
        Map<String, Object> param = new HashMap<>();
        param.put("processNumber", "p2");
        param.put("entityNumber", "bill1");
        param.put("nodeTemplateNum", "tpl1");
        param.put("sscApprovals", Arrays.asList(1, 2));
        // One warning whose object name, info and second title are built from entityNumber,
        // nodeTemplateNum and the size of sscApprovals.
        List<WFValidationError> list = new NTFlowNodeValidatePlugin().validatePlugin(param);
        assertEquals(1, list.size());
        assertEquals("warning", list.get(0).getInfoType());
        assertEquals("test bill:bill1", list.get(0).getObjName());
        assertEquals("info:tpl1", list.get(0).getInfo());
        assertEquals("sscApproval num is 2", list.get(0).getSecondTitle());
        // Without sscApprovals the count reads 0 instead of failing.
        param.remove("sscApprovals");
        assertEquals("sscApproval num is 0", new NTFlowNodeValidatePlugin().validatePlugin(param).get(0).getSecondTitle());
    }
}
