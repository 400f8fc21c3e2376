/*
 * Tests the toolbar clicks of PerformanceDataImportPlugin by reading the requests that
 * ProcessEngines records. submit sets a quantity and a process, clicks submit and returns the last
 * recorded request as a list.
 */
package kd.bos.workflow.dataimport.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.form.FormView;
import kd.bos.workflow.engine.ProcessEngines;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PerformanceDataImportPluginTest {
    private final FormView view = new FormView();

    @BeforeEach
    void setUp() {
        StandInDatabase.reset();
        // Empties REQUESTS so that indexes count only this test's clicks.
        ProcessEngines.reset();
        view.addPlugin(new PerformanceDataImportPlugin());
    }

    private List<Object> submit(String process) {
        view.getModel().setValue("dataqty", 3);
        view.getModel().setValue("process", process);
        view.itemClick("toolbarap", "submit");
        return List.of(ProcessEngines.REQUESTS.get(ProcessEngines.REQUESTS.size() - 1));
    }

    @Test
    void itemClick() {
        // Process MSG sends -1 as the definition id.
        assertEquals(List.of("batchSubmitBill", 3, "-1"), submit("MSG"));
        assertEquals(List.of("successfully submit bill."), view.getShown("success"));
        // With two versions of p1 stored, the id of the higher version, 11, is sent.
        DB.execute(DBRoute.workflow, "insert into t_wf_procdef (fid, fkey, fversion) values (10, 'p1', 1), (11, 'p1', 2)");
        assertEquals(List.of("batchSubmitBill", 3, "11"), submit("p1"));

        Date start = new Date(1000L);
        Date end = new Date(2000L);
        view.getModel().setValue("start", start);
        view.getModel().setValue("end", end);
        view.getModel().setValue("useramount", 5);
        view.itemClick("toolbarap", "update");
        // After two submits, the update click is the third request, index 2, carrying the start
        // and end dates and the user amount.
        assertArrayEquals(new Object[] {"updateForBatchAutoImport", start, end, 5}, ProcessEngines.REQUESTS.get(2));
    }
}
