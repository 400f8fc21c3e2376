// Stand-in for the host platform's ListView: holds only what this project calls.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int refreshCount;

    // host plumbing: the list's own toolbar "toolbarap" hands its item clicks to every plug-in of the list
    @Override
    public void addPlugin(AbstractFormPlugin plugin) {
        super.addPlugin(plugin);
        Control toolbar = getControl("toolbarap");
        (toolbar != null ? toolbar : addControl("toolbarap", new Toolbar())).addItemClickListener(plugin);
    }

    // the rows a person selected; a test adds ListSelectedRow objects to it
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    @Override
    public void refresh() {
        refreshCount++;
    }

    // how often the list was reloaded
    public int getRefreshCount() {
        return refreshCount;
    }
}
