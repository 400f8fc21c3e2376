/*
 * Runs each hook of ExtItfTestingPluginB once on bill 2 in a freshly reset database. It expects
 * fixed participant ids, a false condition, notify setting applyway to Test and withdraw clearing
 * it. It also expects permission for every requested id, no flow-chart instances for a one-view
 * request, and null when filtering an empty record list.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

class ExtItfTestingPluginBTest {

    @Test
    void hooks() {
        StandInDatabase.reset();
        DB.execute(DBRoute.workflow, "insert into t_kdtest_bill values (2, 'x')");
        ExtItfTestingPluginB plugin = new ExtItfTestingPluginB();
        ExecutionEntityImpl execution = ExtItfTestingPluginATest.execution("2", "kdtest_bill");
        assertEquals(List.of(3032311L, 850484L), plugin.calcUserIds(execution));
        assertFalse(plugin.hasTrueCondition(execution));
        // notify must run before notifyByWithdraw, because the later check expects the value
        // notify wrote to be cleared again.
        plugin.notify(execution);
        assertEquals("Test", BusinessDataServiceHelper.loadSingle(2L, "kdtest_bill").getString("applyway"));
        plugin.notifyByWithdraw(execution);
        assertEquals("", BusinessDataServiceHelper.loadSingle(2L, "kdtest_bill").getString("applyway"));
        assertEquals(Map.of("1", true, "2", true), plugin.getBillPermissions(1L, "kdtest_bill", List.of("1", "2")));
        assertTrue(plugin.hasViewFlowChartPermProcessInstance(
                new ViewFlowChartPermParam(List.of(new ProcessInstanceMainOrgView()))).isEmpty());
        assertNull(plugin.filterApprovalRecordByAuth(List.of()));
    }
}
