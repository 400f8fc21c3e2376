// Example: does the host's part once (schema, a few rows, a form with the project's plug-in, one click) and prints what the view showed.
package kd.bos.example;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.form.FormView;
import kd.bos.workflow.support.plugin.WorkflowRepaireDataPlugin;

public class RepairDataExample {

    public static void main(String[] args) {
        StandInDatabase.reset();
        DB.execute(DBRoute.base, "insert into t_bos_user (fid, fnumber, fname) values (?, ?, ?), (?, ?, ?)",
                11L, "u001", "Alice", 12L, "u002", "Bob");
        DB.execute(DBRoute.base, "insert into t_bos_org (fid, fnumber) values (?, ?)", 21L, "org01");
        DB.execute(DBRoute.workflow, "insert into t_wf_role (fid) values (?)", 1L);
        DB.execute(DBRoute.workflow, "insert into t_wf_roleentry (fentryid, fid, fuser, forg) values (?, ?, ?, ?), (?, ?, ?, ?)",
                101L, 1L, 11L, 21L, 102L, 1L, 12L, 21L);

        FormView view = new FormView();
        view.addPlugin(new WorkflowRepaireDataPlugin());
        view.click("loadtemp");

        System.out.println("view showed: " + view.getShown());
        try (DataSet rows = DB.queryDataSet("example", DBRoute.workflow,
                "select fobjid, fnumber, ftype, fkey from t_wf_repairedata order by ftype, fobjid")) {
            for (Row row : rows) {
                System.out.println("wf_repairedata: " + row.get("ftype") + " " + row.get("fobjid") + " " + row.get("fnumber"));
            }
        }
    }
}
