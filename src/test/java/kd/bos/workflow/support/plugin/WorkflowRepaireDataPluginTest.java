/*
 * Walks the repair form through its buttons in order. loadtemp records the current org and user
 * ids with their numbers in t_wf_repairedata, and repairerole maps changed ids to the new ones by
 * number. cleantemp empties the temp table, and repaireresource with no keys shows a tip.
 * repairerole runs after loadtemp and before cleantemp, so the recorded rows exist while it works.
 */
package kd.bos.workflow.support.plugin;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;

class WorkflowRepaireDataPluginTest {

    @Test
    void loadsRepairsAndCleansTempData() {
        reset();
        sql("insert into t_bos_user (fid, fnumber) values (11, 'u1'), (12, 'u2')");
        sql("insert into t_bos_org (fid, fnumber) values (21, 'o1')");
        sql("insert into t_wf_role (fid) values (1), (2)");
        sql("insert into t_wf_roleentry (fentryid, fid, fuser, forg) values (101, 1, 11, 21), (102, 1, 12, 21), (103, 2, 12, 21)");
        sql("insert into t_wf_procdef (fid, forgunitid) values (1, 21)");
        sql("insert into t_wf_model (fid, forgunitid) values (1, 21)");
        FormView view = new FormView();
        view.addPlugin(new WorkflowRepaireDataPlugin());
        view.click("loadtemp");
        // Each user and org appears once, even though user 12 and org 21 are referenced by several
        // role entries.
        assertEquals("org 21 o1,user 11 u1,user 12 u2",
                one("select group_concat(ftype || ' ' || fobjid || ' ' || fkey order by ftype, fobjid) v from t_wf_repairedata"));
        // The ids change while the numbers stay, so u1 now has id 31 and o1 has id 41.
        sql("update t_bos_user set fid = 31 where fid = 11");
        sql("update t_bos_org set fid = 41 where fid = 21");
        view.click("repairerole");
        // Entry 101 moves from user 11 to 31 and user 12 keeps its id. Every org 21 becomes 41,
        // including the org units of the procdef and model rows.
        assertEquals("31 41,12 41,12 41", one("select group_concat(fuser || ' ' || forg order by fentryid) v from t_wf_roleentry"));
        assertEquals("41", one("select forgunitid v from t_wf_procdef"));
        assertEquals("41", one("select forgunitid v from t_wf_model"));
        view.click("cleantemp");
        assertEquals(null, ids("t_wf_repairedata"));
        view.click("repaireresource");
        assertEquals(List.of("success: OK", "success: OK", "success: OK", "tip: keys can not be empty"), view.getShown());
    }
}
