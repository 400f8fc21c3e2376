/*
 * Seeds two historic process instances with one comment each. It checks that parseExpression,
 * given an execution with business key b1, returns text built only from instance 20's audit
 * comment. The text begins with the activity id and a bracket, and the comment of instance 21,
 * business key b2, must not appear.
 */
package kd.bos.workflow.unittest.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class ExtPropTestTest {

    @Test
    void parseExpressionGivesApprovalRecords() {
        StandInDatabase.reset();
        DB.execute(DBRoute.workflow, "insert into t_wf_hiprocinst (fid, fprocessinstanceid, fbusinesskey) values (20, 20, 'b1'), (21, 21, 'b2')");
        DB.execute(DBRoute.workflow, "insert into t_wf_hicomment (fid, fprocinstid, factivityid, fmessage) values (1, 20, 'audit', 'agreed'), (2, 21, 'audit', 'other')");
        DB.execute(DBRoute.workflow, "insert into t_wf_precomputorrecord values (1, 20, 'data')");
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        execution.setBusinessKey("b1");
        String text = (String) new ExtPropTest().parseExpression(execution, null);
        assertTrue(text.startsWith("[audit[") && text.contains("agreed"));
        assertFalse(text.contains("other"));
    }
}
