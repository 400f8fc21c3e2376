/*
 * Drives the config list plugin through its toolbar. Enable and disable write fstatus 1 or 0 to
 * the selected rows, clear the selection and refresh the view. A click with nothing selected only
 * shows a tip.
 */
package kd.bos.workflow.support.plugin;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListView;

class CleanDataConfigListPluginTest {

    @Test
    void enablesAndDisablesSelectedRows() {
        reset();
        sql("insert into t_wf_cleandynamicconfig (fid, fstatus) values (1, '0'), (2, '0'), (3, '0')");
        ListView view = new ListView();
        view.addPlugin(new CleanDataConfigListPlugin());
        click(view, "btnenable", 1L, 2L);
        // Rows 1 and 2 became 1 and row 3 is untouched; states() lists fstatus in fid order.
        assertEquals("1,1,0", states());
        assertEquals(0, view.getSelectedRows().size());
        click(view, "btndisable", 2L);
        assertEquals("1,0,0", states());
        // Two refreshes, one for each click that had rows selected.
        assertEquals(2, view.getRefreshCount());
        click(view, "btnenable");
        assertEquals(List.of("success: 操作成功。", "success: 操作成功。", "tip: 请选择数据。"), view.getShown());
    }

    /**
     * Adds the ids to whatever is already selected before firing the item, so calling with no ids
     * clicks on the current selection, which the plugin has emptied by then.
     */
    private static void click(ListView view, String item, Long... ids) {
        for (Long id : ids) {
            view.getSelectedRows().add(new ListSelectedRow(id));
        }
        view.itemClick("toolbarap", item);
    }

    private static String states() {
        return one("select group_concat(fstatus order by fid) v from t_wf_cleandynamicconfig");
    }
}
