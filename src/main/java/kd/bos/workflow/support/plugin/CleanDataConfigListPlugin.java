/*
 * List plugin with enable and disable buttons that set the fstatus of the selected rows in
 * t_wf_cleandynamicconfig to "1" or "0". itemClick maps the button key to a status, and
 * stateConvert collects the rows' primary keys, runs one batched update, refreshes the list and
 * shows a notification.
 */
package kd.bos.workflow.support.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.workflow.engine.WfDBUtils;

/**
 * 清理数据配置插件<br>
 * 
 * 1、控制数据启用、停用状态
 */
public class CleanDataConfigListPlugin extends AbstractListPlugin {

	// 启用按钮
	private static final String BTNENABLE = "btnenable";

	// 停用按钮
	private static final String BTNDISABLE = "btndisable";

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// The two button keys differ, so at most one branch runs per click.
		super.itemClick(evt);
		if (BTNENABLE.equals(evt.getItemKey())) {
			stateConvert("1");
		}
		if (BTNDISABLE.equals(evt.getItemKey())) {
			stateConvert("0");
		}
	}

	private void stateConvert(String state) {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// A null selection does nothing and shows no message. An empty one shows a tip.
		if (rows != null) {
			if (!rows.isEmpty()) {
				List<Object[]> ids = new ArrayList<Object[]>(rows.size());
				for (int i = 0; i < rows.size(); i++) {
					// Each key goes in its own one-element array to fill the single "?"
					// placeholder.
					ids.add(new Object[] { rows.get(i).getPrimaryKeyValue() });
				}
				String sql = "update t_wf_cleandynamicconfig set fstatus='" + state + "' where fid= ? ;";
				WfDBUtils.executeBatch(sql, ids, 100);
				this.refresh();
				getView().showSuccessNotification(
						ResManager.loadKDString("操作成功。", "CleanDataConfigListPlugin_1", "bos-wf-unittest", new Object[0]));
			} else {
				getView().showTipNotification(
						ResManager.loadKDString("请选择数据。", "CleanDataConfigListPlugin_2", "bos-wf-unittest", new Object[0]));
			}
		}
	}

	/**
	 * 刷新当前列表
	 */
	private void refresh() {
		IListView view = (IListView) this.getView();
		// The selection is cleared so the refreshed list opens with no rows selected.
		view.clearSelection();
		view.refresh();
	}

}
