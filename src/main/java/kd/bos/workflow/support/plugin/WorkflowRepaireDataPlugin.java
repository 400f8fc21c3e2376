/*
 * Repairs workflow data whose stored user and organization ids no longer match the base-data
 * records that carry the same number. The four buttons share the wf_repairedata staging entity:
 * loading stores each distinct user and org referenced by role entries as an id-plus-number row,
 * and role repair looks each number up again in bos_user or bos_org. Role repair then rewrites the
 * stale ids in the role-entry, process-definition and model tables through batched SQL updates.
 * Repair reads only staged rows, so the staging must be loaded first, and cleaning empties it for
 * a fresh run. Each handler shows the stack trace on failure and "OK" on success.
 */
package kd.bos.workflow.support.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 历史数据修复
 */
public class WorkflowRepaireDataPlugin extends AbstractWorkflowPlugin {
	
	/**
	 * These keys are matched against the lower-cased control key in click, so they must stay lower
	 * case.
	 */
	private final static String BTN_CLEANTEMP = "cleantemp";// 清理临时表
	private final static String BTN_LOADTEMP = "loadtemp";// 加载临时数据
	private final static String BTN_REPAIREROLE = "repairerole";// 角色修复
	private final static String BTN_REPAIRERESOURCE = "repaireresource";// 资源修复
	private final static String FIELD_KEYS = "keys";// 资源实体钥匙
	private final static String FIELD_OBJID = "objid";// 资源id
	private final static String WF_REPAIREDATA = "wf_repairedata";// 临时表
	private final static String ID = "id";
	private final static String OK = "OK";
	private final static String NUMBER = "number";// 资源number
	
	@Override
    public void registerListener(EventObject e) {
    
		this.addClickListeners(BTN_CLEANTEMP,BTN_LOADTEMP,BTN_REPAIREROLE,BTN_REPAIRERESOURCE); 
    }

    @Override
    public void click(EventObject evt) {
    	// Lower-casing lets a control key in any case reach its handler.
    	String key = ((Control) evt.getSource()).getKey().toLowerCase();
    	switch (key) {
		case BTN_CLEANTEMP:
			deleteTempData();
			break;
		case BTN_LOADTEMP:
			loadRoleDataToTemp();
			break;
		case BTN_REPAIREROLE:
			repaireRole();
			break;
		case BTN_REPAIRERESOURCE:
			repaireResource();
			break;
		default:
			break;
		}
    }
    
    /**
	 * 清理临时数据
	 */
	private void deleteTempData() {
		try {
			// Every saved row has a non-zero id, so this filter deletes the whole staging table.
			DeleteServiceHelper.delete(WF_REPAIREDATA, new QFilter[] { new QFilter(ID, "!=", 0L) });
		} catch (Exception e) {
			this.getView().showErrorNotification(WfUtils.getExceptionStacktrace(e));
			return;
		}
		this.getView().showSuccessNotification(OK);
	}

	/**
	 * 加载角色人员数据
	 */
	private void loadRoleDataToTemp() {
		// These sets only dedupe within one run, so loading again without cleaning stores every
		// user and org a second time.
		HashSet<Long>userIds = new HashSet<>();
		HashSet<Long>orgIds = new HashSet<>();
		try {
			DynamicObjectCollection items = QueryServiceHelper.query("wf_role", "id",
	                new QFilter[]{new QFilter(ID, "!=", 0L)});
			if (WfUtils.isNotEmptyForCollection(items)) {
				for (DynamicObject item : items) {
					Long id = (Long) item.get("id");
					// The query returns only ids, so each role is loaded in full to reach its
					// roleentry rows.
					DynamicObject role = BusinessDataServiceHelper.loadSingle(id, "wf_role");
					DynamicObjectCollection roleEntry = role.getDynamicObjectCollection("roleentry");
					if (WfUtils.isNotEmptyForCollection(roleEntry)) {
						for (DynamicObject row : roleEntry) {
							DynamicObject user = row.getDynamicObject("user");
							DynamicObject org = row.getDynamicObject("org");
							// A row is staged only when both user and org are set; a row with just
							// one of them adds nothing.
							if (null != user && null != org) {
								Long userId = (Long)user.getPkValue();
								if (!userIds.contains(userId)) {
									DynamicObject tempRow = BusinessDataServiceHelper.newDynamicObject(WF_REPAIREDATA);
									tempRow.set(FIELD_OBJID, userId);
									tempRow.set(NUMBER, user.get("number"));
									tempRow.set("type", "user");
									tempRow.set("key", user.get("number"));
									// Each staging row is saved on its own.
									SaveServiceHelper.save(new DynamicObject[] { tempRow });
									userIds.add(userId);
								}
								
								Long orgId = (Long)org.getPkValue();
								if (!orgIds.contains(orgId)) {
									DynamicObject tempRow = BusinessDataServiceHelper.newDynamicObject(WF_REPAIREDATA);
									tempRow.set(FIELD_OBJID, orgId);
									tempRow.set(NUMBER, org.get("number"));
									tempRow.set("type", "org");
									tempRow.set("key", org.get("number"));
									SaveServiceHelper.save(new DynamicObject[] { tempRow });
									orgIds.add(orgId);
								}
							}	
						}
					}
				}
			}
		} catch (Exception e) {
			this.getView().showErrorNotification(WfUtils.getExceptionStacktrace(e));
			return;
		}
		this.getView().showSuccessNotification(OK);
	}
	
	/**
	 * Builds (currentId, staleId) pairs and updates every row holding the stale id. For example, a
	 * staged user with objid 100 and number "u1", whose bos_user record now has id 200, gives
	 * {200, 100}, which runs "set fuser=200 where fuser=100".
	 */
	private void repaireRole() {
		try {
			DynamicObjectCollection temps = QueryServiceHelper.query(WF_REPAIREDATA, "id,objid,number,type,key",
	                new QFilter[]{new QFilter(ID, "!=", 0L)});
			if (WfUtils.isNotEmptyForCollection(temps)) {
				List<Object[]> userParam = new ArrayList<>();
				List<Object[]> orgParam = new ArrayList<>();
				for (DynamicObject temp : temps) {
					String num = temp.getString(NUMBER);
					// A blank number cannot be looked up, so the row is skipped.
					if (WfUtils.isEmpty(num)) {
						continue;
					}
					String type = (String)temp.get("type");
					if("user".equals(type)) {
						Long id = temp.getLong(FIELD_OBJID);
						DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id",new QFilter[] {new QFilter(NUMBER,"=",num)} );
						if (null != users && users.length > 0) {
							// If several records share a number, the first one returned is used.
							DynamicObject user = users[0];
							Long trueId = (Long)user.getPkValue();
							// Ids that still match need no update and are left out of the batch.
							if (!trueId.equals(id)) {
								userParam.add(new Object[] {trueId,id});
							}
						}
					}
					if("org".equals(type)) {
						Long id = temp.getLong(FIELD_OBJID);
						DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id",new QFilter[] {new QFilter(NUMBER,"=",num)} );
						if (null != orgs && orgs.length > 0) {
							DynamicObject org = orgs[0];
							Long trueId = (Long)org.getPkValue();
							if (!trueId.equals(id)) {
								orgParam.add(new Object[] {trueId,id});
							}
						}
					}	
				}
				//修复角色 操作人 t_wf_roleentry 修复fuser
				if (WfUtils.isNotEmptyForCollection(userParam)) {
					String sql = "update t_wf_roleentry set fuser= ? where fuser= ? ";
					// Parameter sets are sent in batches of 500.
					WfDBUtils.executeBatch(sql, userParam, 500);
				}
				if (WfUtils.isNotEmptyForCollection(orgParam)) {
					//修复角色分录中组织 forg 字段
					String sql1 = "update t_wf_roleentry set forg=? where forg= ? ";
					//修复流程定义的组织 forgunitid 字段
					String sql2 = "update t_wf_procdef set forgunitid=? where forgunitid= ? ";
					//修复流程模型的组织 forgunitid 字段
					String sql3 = "update t_wf_model set forgunitid=? where forgunitid= ? ";
					// Each org pair is applied to all three tables.
					WfDBUtils.executeBatch(sql1, orgParam, 500);
					WfDBUtils.executeBatch(sql2, orgParam, 500);
					WfDBUtils.executeBatch(sql3, orgParam, 500);
				}
				
			}
		} catch (Exception e) {
			this.getView().showErrorNotification(WfUtils.getExceptionStacktrace(e));
			return;
		}
		this.getView().showSuccessNotification(OK);
	}
	
	
	private void repaireResource() {
		// The keys field must be filled; its text is split on commas.
		Object keys = getModel().getValue(FIELD_KEYS);
		if (WfUtils.isEmptyString(keys)) {
			this.getView().showTipNotification("keys can not be empty");
			return;
		}
		try {
			// getTempKeys shows its own error notification and returns the map it has built so far
			// instead of throwing.
			getTempKeys();
			String[] procKeys = keys.toString().split(",");
			if (null != procKeys && procKeys.length > 0) {
				for (String key : procKeys) {
					if (WfUtils.isEmpty(key)) {
						
					}
				}
			}
		} catch (Exception e) {
			this.getView().showErrorNotification(WfUtils.getExceptionStacktrace(e));
			return;
		}
		this.getView().showSuccessNotification(OK);
	}
	
	/**
	 * 获取基础数据的临时数据
	 */
	private Map<Long, Long> getTempKeys() {
		// Maps each stale staged id to the current id found by number, for users and orgs in one
		// map; ids that still match are not added.
		HashMap<Long, Long> idMap = new HashMap<>();
		try {
			DynamicObjectCollection temps = QueryServiceHelper.query(WF_REPAIREDATA, "id,objid,number,type,key",
	                new QFilter[]{new QFilter(ID, "!=", 0L)});
			if (WfUtils.isNotEmptyForCollection(temps)) {
				for (DynamicObject temp : temps) {
					String num = temp.getString(NUMBER);
					if (WfUtils.isEmpty(num)) {
						continue;
					}
					String type = (String)temp.get("type");
					Long id = temp.getLong(FIELD_OBJID);
					if("user".equals(type)) {
						DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id",new QFilter[] {new QFilter(NUMBER,"=",num)} );
						if (null != users && users.length > 0) {
							DynamicObject user = users[0];
							Long trueId = (Long)user.getPkValue();
							if (!trueId.equals(id)) {
								idMap.put(id, trueId);
							}
						}
					}
					if("org".equals(type)) {
						DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id",new QFilter[] {new QFilter(NUMBER,"=",num)} );
						if (null != orgs && orgs.length > 0) {
							DynamicObject org = orgs[0];
							Long trueId = (Long)org.getPkValue();
							if (!trueId.equals(id)) {
								idMap.put(id, trueId);
							}
						}
					}	
				}
			}	
		} catch (Exception e) {
			this.getView().showErrorNotification(WfUtils.getExceptionStacktrace(e));
		}
		return idMap;
	}
	
}
