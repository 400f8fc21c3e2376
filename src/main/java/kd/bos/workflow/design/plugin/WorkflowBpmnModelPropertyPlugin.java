/*
 * Backs a workflow maintenance form. registerListener sends each button to click and each toolbar
 * item to itemClick, and a switch then calls one private handler. Each handler reads its inputs
 * from the form model, works through engine services, caches, the scheduler or direct SQL, and
 * reports back through view notifications or model fields. One group loads a BpmnModel and turns
 * its properties into a tree: getTreeNode, getObjectNode, getListTypeNode and getMapTypeNode call
 * each other by reflection until createTree fills the tree control. Other handlers purge logs and
 * jobs in batches, rebuild present-assignee text, restore scheduler rows, repair approval records
 * and strip backslashes from stored showtext. Handlers keep no instance state between clicks; only
 * the static constants and exclude arrays are shared.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.engine.EvtJobDAO;
import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.HasExtensionAttributes;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.basedata.BaseDataRefRecordInitTask;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.jobexecutor.JobDAO;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.RuntimeUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.service.exectors.RepaireHiCommentExecutor;
import kd.bos.workflow.support.task.RecordRepeatUserNameScheduleTask;

import org.apache.commons.beanutils.PropertyUtils;

public class WorkflowBpmnModelPropertyPlugin extends AbstractWorkflowPlugin implements TreeNodeClickListener {

	private static Log log = LogFactory.getLog(WorkflowBpmnModelPropertyPlugin.class);
	/**
	 * Field holding how many delete rounds removeLog runs; removeTaskHandleLog reuses it as its
	 * batch size for executeBatch.
	 */
	private static final String BATCHNUMBER = "batchnums";
	/**
	 * Field holding how many primary keys removeLog fetches in each round.
	 */
	private static final String ROWNUMS = "rownums";
	private static final String BUSINESSKEY = "businesskey";
	private static final String BTN_REMOVE_EVTLOG = "remevtlog";
	private static final String BTN_REMOVE_JOBRECORD = "remjobrecord";
	private static final String BTN_REMOVE_FAILEDJOB = "remfailedjob";
	private static final String BTN_REMOVE_RUNTIMEDATA = "deleteruntimedata";
	private static final String BTN_MOVE_TERMINALPROCESSDEADJOBTOFAILEDJOB = "deadjobtofailedjob";
	private static final String BTN_REMOVE_REMTASKHANDLELOG = "remtaskhandlelog";
	private static final String BTN_REMOVE_DEAD = "remdead";
	private static final String BTN_DELETEHIUSERINST = "deletehiuserinst";
	private static final String EVTTYPE = "evttype";
	private static final String BTN_REFRESH_CACAHE = "btnrefreshcache";
	
	private static final String BTN_REPAIREXECUTINGBIZCACHE = "repairrunningjobcache";
	
	private static final String PROCESSINSTANCEID_FIELD = "processinstanceid";
	
	private static final String PROCINSTID_FIELD = "procinstid";
	
	//获取业务数据关联信息
	private static final String BTN_GETRELATIONDATAS = "getrelationdatas";
	private static final String BTN_GETDAPRELATIONDATAS = "getdaprelationdatas";
	private static final String FIELD_RELATIONENTITYNUMBER = "relationentitynumber";
	private static final String FIELD_RELATIONBILLID = "relationbillid";
	private static final String FIELD_UPLINK = "uplink";
	private static final String FIELD_RELATIONDATAS = "relationdatas";
	private static final String FIELD_RELATIONJSONDATAS = "relationjsondatas";
	
	private static final String BTN_GET_CACAHE = "get";
	private static final String BTN_GETSETVALUES_CACAHE = "getsetvalues";
	private static final String BTN_GETALL_CACAHE = "getall";

	/**
	 * Writes to the same category as log; handlers use either one.
	 */
	private static Log logger = LogFactory.getLog(WorkflowBpmnModelPropertyPlugin.class);

	private static final String TREEVIEWAP = "treeviewap";
	
	private static final String BPMNMODEL = "bpmnModel";
	/**
	 * 流程业务ID
	 */
	private static final String IDS = "ids";
	/**
	 * 流程方案ID
	 */
	private static final String SCHEMEID = "schemeId";

	private static final String RESOURCEID = "resourceId";
	private static final String PROCESSINSTANCEID = "processInstanceId";
	private static final String PROCESSDEFITIONID = "processDefinitionId";
	private static final String CHOICEID = "choiceid";
	/**
	 * 打开
	 */
	private static final String CONFIRMBTN = "btnconfirm";
	
	private static final String BTNCLEARCACHE ="btnclearcache";
	
	private static final String BTNFIXSCHEMEID="fixschemeid";
	
	private static final String REPAIRRECORDS = "repaircomment";
	
	private static final String REPAIRCOMMENT_STARTDATE = "startdate";
	
	private static final String REPAIRCOMMENT_ENDDATE = "enddate";
	
	private static final String BTNPROCESSDELETE = "btnprocessdelete";
	
	private static final String BTNFIXWITHDRAWBILLID = "fixwithdrawbill";
	
	private static final String BTNREPAIRPROCINS = "repairprocins";
	
	private static final String FLEXPANELTREE = "flexpaneltree";
	
	private static final String TASKHANDLELOGREPAIR = "repairtaskhandlelog";
	
	private static final String TEXT_CACHEVALUE = "cachevalue";
    private static final String TEXT_CACHEKEY = "cachekey";
    private static final String BTN_REMOVESPCACHE ="removespcache";
	
	/**
	 * bpmnModel树
	 */
	private static final String ITEMS = "Items";
	
	private static final String SOURCEFLOWELEMENT = "sourceFlowElement";
	private static final String ISINTERRUPTING = "isInterrupting";
	private static final String XMLCOLUMNNUMBER = "xmlColumnNumber";
	private static final String DATAOUTPUTASSOCIATIONS = "dataOutputAssociations";
	private static final String PARENTCONTAINER = "parentContainer";
	private static final String IOSPECIFICATION = "ioSpecification";
	private static final String TARGETFLOWELEMENT = "targetFlowElement";
	private static final String XMLROWNUMBER = "xmlRowNumber";
	private static final String EXTENSIONATTRIBUTESIMPL = "extensionAttributesImpl";
	/**
	 * Caption format for every tree node: String.format(CLASSEQUAL, "id", 5) gives "id=5".
	 */
	private static final String CLASSEQUAL = "%s=%s";
	
	/**
	 * bpmnModel树屏蔽节点
	 */
	private static String[] propertiesExcludes = { PARENTCONTAINER, "forkJoinModels", "behavior","eventListeners", 
			"artifactList", "flowElementMap", "dynamicModelPartial", "lanes","PROCESSMODE_SKIP", "PROCESSMODE_AUTO", 
			"PROCESSMODE_MANUAL", IOSPECIFICATION,"dataObjects", "flowElementList", "initiator", "style",
			"resultVariableName", "forCompensation","mapExceptions", "notExclusive", XMLROWNUMBER, XMLCOLUMNNUMBER,
			"boundaryEvents", "failedJobRetryTimeCycleValue","dataOutputAssociations", "dataInputAssociations",
			DATAOUTPUTASSOCIATIONS,IOSPECIFICATION,
			ISINTERRUPTING,SOURCEFLOWELEMENT,TARGETFLOWELEMENT,"deleted","updated",
			"inserted","formProperties","waypoints",XMLROWNUMBER,XMLCOLUMNNUMBER};
	
	/**
	 * bpmnModel对象树屏蔽节点
	 */
	private static String[] objectNodeExcludes = { "initiator", "behavior","forkJoinModels",PARENTCONTAINER,
			"style","resultVariableName", "forCompensation","mapExceptions", 
			"notExclusive",XMLROWNUMBER, XMLCOLUMNNUMBER,"boundaryEvents", "failedJobRetryTimeCycleValue",
			"dataOutputAssociations", "dataInputAssociations",DATAOUTPUTASSOCIATIONS,IOSPECIFICATION,
			ISINTERRUPTING,SOURCEFLOWELEMENT,TARGETFLOWELEMENT,
			"deleted","updated","inserted","formProperties",
			"waypoints",XMLROWNUMBER,XMLCOLUMNNUMBER };
	
	/**
	 * 查询缓存key
	 */
	private static final String SEARCHCACHEKEY = "searchcachekey";
	/**
	 * 查询缓存--按钮点击命令
	 */
	private static final String BTN_SEARCHCACHE = "searchcache";
	/**
	 * 查询缓存结果
	 */
	private static final String SEARCHCACHEVALUE = "searchcachevalue";
	
	private static final String BTN_CLEARCACHEFORUSERS = "clearcacheforusers";
	private static final String BTN_CLEARREPEATUSERSDATA = "clearrepeatusersdata";
	private static final String BTN_ADDREPEATUSERSDATA = "addrepeatusersdata";
	/**
	 * Multi-select base data field; each selected row carries a user id under fbasedataid_id.
	 */
	private static final String CLEARCACHEFORUSERSKEY = "muluserids";

	private static final String BTN_BASEDATA_REF_INIT = "initbasedataref";

	private static final String BTN_UPDATEHITASKPRESENTASSIGEN = "updatehitaskpresentassige";

	private static final String BTN_UPDATEEXECUTIONPRESENTASSIGEN = "updateexecpresentassigen";

	private static final String BTN_UPDATEHICOMMENTDATA = "updatehicommentdata";

	private static final String BTN_CHECKPLANS = "checkplans";

	private static final String BTN_CLEANVARDATA = "cleanvardata";
	private static final String BTN_GENERATEADDRESSJOB = "generateaddress";

	private static final String CHECKCLICK = "checkclick";
	private static final String ENTITYNUMBER = "entitynumber";
	private static final String FIELDID = "fieldid";
	private static final String RESULT = "result";
	private static final String SHOWFORKJOINMODEL = "showforkjoinmodel";
	private static final String REPAIRHICOMMENT = "repairhicomment";
	private static final String CLEARENTRY = "clearentry";

	/**
	 * Upper bound on grid rows repairHicomment accepts in one run; with 51 rows it refuses before
	 * any update.
	 */
	private static int MAX_REPAIR_COUNT = 50;
	
	/**
	 * Only a key listed here reaches click, and click ignores any key that has no case in its
	 * switch. The advanced toolbar and CLEARENTRY are wired to itemClick instead.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { CONFIRMBTN,BTNCLEARCACHE,BTNFIXSCHEMEID
				,BTNPROCESSDELETE,BTNFIXWITHDRAWBILLID,REPAIRRECORDS,BTNREPAIRPROCINS
				,TASKHANDLELOGREPAIR,BTN_REMOVESPCACHE,BTN_GETRELATIONDATAS,BTN_GETDAPRELATIONDATAS
				,BTN_REMOVE_EVTLOG,BTN_REMOVE_DEAD,BTN_REMOVE_JOBRECORD,BTN_REMOVE_FAILEDJOB
				,BTN_REMOVE_RUNTIMEDATA,BTN_REMOVE_REMTASKHANDLELOG,
				BTN_MOVE_TERMINALPROCESSDEADJOBTOFAILEDJOB,BTN_REFRESH_CACAHE
				,BTN_GET_CACAHE,BTN_GETSETVALUES_CACAHE,BTN_GETALL_CACAHE,BTN_REPAIREXECUTINGBIZCACHE
				, BTN_DELETEHIUSERINST,BTN_SEARCHCACHE,BTN_CLEARCACHEFORUSERS,
				BTN_BASEDATA_REF_INIT, BTN_UPDATEHITASKPRESENTASSIGEN, BTN_CHECKPLANS,CHECKCLICK,
				BTN_UPDATEEXECUTIONPRESENTASSIGEN, BTN_UPDATEHICOMMENTDATA,
				BTN_ADDREPEATUSERSDATA, BTN_CLEARREPEATUSERSDATA,BTN_GENERATEADDRESSJOB,
				SHOWFORKJOINMODEL,REPAIRHICOMMENT,BTN_CLEANVARDATA,"cleanshowtext"});
		
		this.addItemClickListeners(new String[]{"advcontoolbarap", CLEARENTRY});
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// Only CLEARENTRY acts here: it empties the repairentryentity grid that repairHicomment
		// reads. Other toolbar items fall through with no effect.
		switch (itemKey) {
		case CLEARENTRY:
			this.getModel().deleteEntryData("repairentryentity");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		// ids and choiceid are read on every click, even by handlers that ignore them. choiceid
		// says how ids is to be read: as a scheme, resource, process instance or process
		// definition id.
		String id = (String) this.getModel().getValue(IDS);
		String choiceid = (String) this.getModel().getValue(CHOICEID);
		switch (key) {
		case REPAIRHICOMMENT:
			this.repairHicomment();
			break;	
		case CONFIRMBTN:
			btnConfirm(id, choiceid);
			break;
		case BTNCLEARCACHE:
			clearCache(id, choiceid);
			break;
		case BTNFIXSCHEMEID:
			fixProcInstSchemeIdByProcDefId(id);
			break;
		case BTNPROCESSDELETE:
			processDelete(id, choiceid);
			break;
		case BTNFIXWITHDRAWBILLID:
			fixWithDrawBillId(id);
			break;
		case REPAIRRECORDS:
			repairComment();
			break;
		case BTN_REMOVESPCACHE:
			removeSpecialCache();
			break;
		case BTN_REMOVE_EVTLOG:
			removeLog("wf_eventlogentry", "t_wf_evtlog");
			break;
		case BTN_REMOVE_DEAD:
			removeLog("wf_deadletterjob", "t_wf_deadletterjob");
			break;
		case BTN_REMOVE_JOBRECORD:
			removeLog("wf_job", "t_wf_jobrecord");
			break;
		case BTN_REMOVE_FAILEDJOB:
			removeLog("wf_failedjob", "t_wf_failedjob");
			break;
		case BTN_REMOVE_RUNTIMEDATA:
			removeRuntimeData();
			break;
		case BTN_MOVE_TERMINALPROCESSDEADJOBTOFAILEDJOB:
			terminalProcessDeadjobToFailedjob();
			break;
		case BTN_REMOVE_REMTASKHANDLELOG:
			removeTaskHandleLog();
			break;
		case BTN_REFRESH_CACAHE:
			refreshCacheAmount();
			break;
		case BTN_GET_CACAHE:
		case BTN_GETSETVALUES_CACAHE:
		case BTN_GETALL_CACAHE:
			getCacheValue(key);
			break;
		case BTN_REPAIREXECUTINGBIZCACHE:
			repairExecuteRunJobCache();
			break;
		// Runs the same history cleanup as BTN_REMOVE_RUNTIMEDATA, deleting the data of finished
		// processes.
		case BTN_DELETEHIUSERINST:
			removeRuntimeData();
			break;
		case BTN_SEARCHCACHE:
			searchCache();
			break;
		case BTN_CLEARCACHEFORUSERS:
			clearCacheForUsers();
			break;
		case BTN_CLEARREPEATUSERSDATA:
			// Clears the stored repeat-user table, then passes an empty string to the task's
			// updateLatestUserId, so the table and that marker are reset together.
			String sql = "delete from t_wf_secuserrepeat";
			DB.execute(DBRoute.workflow, sql);
			RecordRepeatUserNameScheduleTask taskUp = new RecordRepeatUserNameScheduleTask();
			taskUp.updateLatestUserId("");
			getView().showTipNotification("Clear repeat users data success.");
			break;
		case BTN_ADDREPEATUSERSDATA:
			// Runs the repeat-user collection task directly in this request instead of through the
			// scheduler.
			RecordRepeatUserNameScheduleTask task = new RecordRepeatUserNameScheduleTask();
			task.execute();
			getView().showTipNotification("Add repeat users data success.");
			break;
		case BTN_BASEDATA_REF_INIT:
			initBaseDataRef();
			break;
		case BTN_UPDATEHITASKPRESENTASSIGEN:
			updateHitaskPresentAssigen();
			break;
		case BTN_CHECKPLANS:
			checkAndRepairePlans();
			break;
		case CHECKCLICK:
			checkMateData();
			break;
        case BTN_UPDATEEXECUTIONPRESENTASSIGEN:
            updateExecutionPresentAssigen();
            break;
        case BTN_UPDATEHICOMMENTDATA:
            updateHicommentData();
            break;
		case BTN_GETRELATIONDATAS:
			showRelationDatas();
			break;
		case BTN_GETDAPRELATIONDATAS:
			showDAPRelationDatas();
			break;
		case BTN_GENERATEADDRESSJOB:
			generateAddressJob();
			break;
		case SHOWFORKJOINMODEL:
			showForkJoinMode(id, choiceid);
			break;
		case BTN_CLEANVARDATA:
			createDataCleanerOnceJob();
			break;
		case "cleanshowtext":
			cleanShowText(id, choiceid);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the BpmnModel in the same four ways as btnConfirm and publishes its fork/join analysis
	 * to three hidden fields, which are then made visible. Two cases stop with a tip: no model or
	 * no main process, and an empty fork/join map. Any exception, including a null choiceid or a
	 * non-numeric id, becomes the generic error notification.
	 */
	private void showForkJoinMode(String id, String choiceid) {
		try {
			BpmnModel bpmnModel = null;
			switch (choiceid) {
				case SCHEMEID:
					bpmnModel = getManagementService()
							.getDynamicConfigSchemeBpmnModel(Long.valueOf(id));
					break;
				case RESOURCEID:
					String modelJson = getRepositoryService().getResourceById(Long.valueOf(id))
							.getData();
					bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
					break;
				case PROCESSINSTANCEID:
					bpmnModel = getRepositoryService().getBpmnModel(null, Long.valueOf(id));
					break;
				case PROCESSDEFITIONID:
					bpmnModel = getRepositoryService().getBpmnModel(Long.valueOf(id), null);
					break;
				default:
					break;
			}
			if (bpmnModel == null || bpmnModel.getMainProcess() == null) {
				getView().showTipNotification(ResManager.loadKDString("流程信息为空，请检查参数是否正确",
						"WorkflowBpmnModelPropertyPlugin_22",
						"bos-wf-formplugin"));
				return;
			}
			kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
			Map<String, NodeForkJoinModel> forkJoinModels = mainProcess.getForkJoinModels();
			// An empty map means the design has no fork or join nodes, so there is nothing to
			// show.
			if (forkJoinModels == null || forkJoinModels.isEmpty()) {
				getView().showTipNotification(ResManager.loadKDString("拆分汇聚模型为空，请检查流程设计",
						"WorkflowBpmnModelPropertyPlugin_27",
						"bos-wf-formplugin"));
				return;
			}
			// The whole map is serialised as it is, so forkjoinpath shows every node with its fork
			// structure.
			String jsonString = JSONObject.toJSONString(forkJoinModels);

			// Node ids are grouped by their fork structure string; a node whose model value is
			// null is grouped under "".
			Map<String, List<String>> pathNodeIdsMap = new HashMap<>(16);
			StringBuilder forkNodes = new StringBuilder();
			StringBuilder joinNodes = new StringBuilder();
			for (Entry<String, NodeForkJoinModel> entry : forkJoinModels.entrySet()) {
				String nodeId = entry.getKey();
				NodeForkJoinModel value = entry.getValue();
				String path = value == null ? "" : value.getForkStructure();
				List<String> nodeIds = pathNodeIdsMap.get(path);
				if (nodeIds == null) {
					nodeIds = new ArrayList<>();
				}
				nodeIds.add(nodeId);
				pathNodeIdsMap.put(path, nodeIds);
				// A node can be counted as both a fork and a join. Each id is followed by a comma,
				// so fork nodes A and C give "A,C,".
				if (value != null && value.isForkNode()) {
					forkNodes.append(nodeId).append(",");
				}
				if (value != null && value.isJoinNode()) {
					joinNodes.append(nodeId).append(",");
				}
			}

			this.getModel().setValue("forkjoinpath", jsonString);
			this.getModel().setValue("forkNode", forkNodes);
			this.getModel().setValue("joinNode", joinNodes);
			this.getView().setVisible(true, "forkNode", "joinNode", "forkjoinpath");
		}
		catch (Exception e) {
			log.debug(String.format("操作失败！ %s %s", e.getMessage(),
					WfUtils.getExceptionStacktrace(e)));
			getView().showErrorNotification(ResManager.loadKDString("操作失败，请重新选择对应流程方案ID。",
					"WorkflowBpmnModelPropertyPlugin_2", "bos-wf-formplugin"));
		}
	}

	/**
	 * Reads a list of bill ids, the evtjob flag, the bill entity number and the operation. Without
	 * evtjob it finds the bills, asks the runtime service which processes the operation would
	 * trigger and stores the returned jobs. With evtjob it builds one entity-event dispatch job
	 * per key and stores those instead. An empty billids field returns at once.
	 */
	private void generateAddressJob() {
		String billids = (String)getView().getModel().getValue("billids");
		if (WfUtils.isEmpty(billids)) {
			return;
		}
		String[] businessKeys = new String[] {billids};
		// Only one separator is used, checked in this order: newline, then carriage return, then
		// comma. "101,102" gives ["101","102"], and a single id stays a one-element array.
		if (billids.contains("\n")) {
			businessKeys = billids.split("\n");
		}
		else if (billids.contains("\r")) {
			businessKeys = billids.split("\r");
		}
		else if (billids.contains(",")) {
			businessKeys = billids.split(",");
		}
		boolean evtJob = (boolean)getView().getModel().getValue("evtjob");
		String entityNumber = (String)getView().getModel().getValue("billentitynumber");
		String operation = (String)getView().getModel().getValue("operation");
		if (!evtJob) {
			List<DynamicObject> dyns = new ArrayList<>(businessKeys.length);
			for (int i = 0; i < businessKeys.length; i++) {
				// Blank keys are skipped here. A bill that cannot be loaded is only logged, so the
				// remaining keys still run.
				if (WfUtils.isEmpty(businessKeys[i])) {
					continue;
				}
				try {
					dyns.add(WfUtils.findBusinessObject(businessKeys[i], entityNumber));
				}
				catch (Exception e) {
					logger.info(
							"batch abandon process occurred exception: businessKey-{},exception-{}",
							businessKeys[i], WfUtils.getExceptionStacktrace(e));
				}
			}
			// When no bill could be loaded, no job is created and no message is shown.
			if (dyns.isEmpty()) {
				return;
			}
			List<JobEntity> jobs =
					getRuntimeService()
							.tryTriggerProcess(
									dyns.toArray(new DynamicObject[dyns.size()]), operation,
									null, new HashMap<>());
			// The jobs from tryTriggerProcess are written through the shared JobDAO instance under
			// the operation and entity number.
			JobDAO dao = (JobDAO)TypesContainer
					.getOrRegisterSingletonInstance(JobDAO.class.getName());
			dao.insert(jobs, operation, entityNumber);
			return;
		}
		ProcessEngineConfigurationImpl engineConfig = ProcessEngines
				.getDefaultProcessEngine().getProcessEngineConfiguration();
		EvtJobManager jobManager = engineConfig.getEvtJobManager();
		// The event number joins entity and operation with a dot: entity "ab_bill" with operation
		// "audit" gives "ab_bill.audit".
		String eventNumber = String.format("%s.%s", entityNumber, operation);
		ORM orm = ORM.create();
		List<EvtJobEntity> jobs = new ArrayList<>(businessKeys.length);
		// This branch builds one job per split entry, and blank entries are not filtered out.
		for (int i = 0; i < businessKeys.length; i++) {
			Map<String, Object> params = new HashMap<>();
			params.put("eventType", "entityEvent");
			params.put("eventNumber", eventNumber);
			params.put("entityNumber", entityNumber);
			params.put("businesskeys", businessKeys[i]);
			params.put("operation", operation);
			EvtJobEntity job = jobManager.createEventDispatchJob(params, new HashMap<>());
			job.setBusinessKey(businessKeys[i]);
			// The id comes from the ORM sequence for "evt_job". The lock expires one minute after
			// the engine clock's current time, so 10:00 gives 10:01.
			job.setId(orm.genLongId("evt_job"));
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTime(engineConfig.getClock().getCurrentTime());
			gregorianCalendar.add(GregorianCalendar.MINUTE, 1);
			job.setLockExpirationTime(gregorianCalendar.getTime());
			jobs.add(job);
		}
		if (WfUtils.isNotEmptyForCollection(jobs)) {
			EvtJobDAO dao =
					(EvtJobDAO)TypesContainer
							.getOrRegisterSingletonInstance(EvtJobDAO.class.getName());
			// Jobs go to the workflow route unless an entity number is given; then the route key
			// of that entity's metadata is used.
			String dbRoute = DBRoute.workflow.getRouteKey();
			if (WfUtils.isNotEmpty(entityNumber)) {
				MainEntityType entity = MetadataServiceHelper.getDataEntityType(entityNumber);
				dbRoute = entity.getDBRouteKey();
			}
			dao.insert(jobs, operation, WfUtils.isEmpty(entityNumber) ? "" : entityNumber, dbRoute);
		}
	}

	/**
	 * Loads the upstream or downstream link nodes of one bill and writes them to two fields: as a
	 * Base64 serialisation and as JSON. The uplink checkbox picks the direction, and a null value
	 * counts as downstream. A bill id with any non-digit, such as "12a", is rejected before the
	 * lookup. "no data" is written when the lookup returns nothing; a failure is shown as a tip
	 * and the fields keep their old values.
	 */
	private void showRelationDatas() {
		IDataModel model = this.getModel();
		String entityNumber = (String) model.getValue(FIELD_RELATIONENTITYNUMBER);
		String billId = (String)model.getValue(FIELD_RELATIONBILLID);
		boolean isUpLink = Boolean.TRUE.equals(model.getValue(FIELD_UPLINK));
		if (WfUtils.isEmpty(entityNumber) || WfUtils.isEmpty(billId) || !billId.matches("\\d+")) {
			getView().showTipNotification(
					ResManager.loadKDString("实体编码和单据ID为空或格式不正确。",
							"WorkflowBpmnModelPropertyPlugin_22",
							"bos-wf-unittest", new Object[0]));
			return;
		}
		String data = "no data";
		String jsonData = "no data";
		Long[] billIds = new Long[]{Long.valueOf(billId)};
		try {
			if (isUpLink) {
				Map<Long, BFRowLinkUpNode> ret = BFTrackerServiceHelper.
						loadBillLinkUpNodes(entityNumber, billIds, false);
				if (ret == null || ret.isEmpty()) {
					log.debug(String.format("entityNumber: %s, billId: %s no LinkUpNode.", entityNumber, billId));
				} else {
					data = SerializationUtils.serializeToBase64(ret);
					jsonData = SerializationUtils.toJsonString(ret);
				}
			} else {
				Map<Long, BFRowLinkDownNode> ret = BFTrackerServiceHelper.
						loadBillLinkDownNodes(entityNumber, billIds, false);
				if (ret == null || ret.isEmpty()) {
					log.debug(String.format("entityNumber: %s, billId: %s no LinkDownNode.", entityNumber, billId));
				} else {
					data = SerializationUtils.serializeToBase64(ret);
					jsonData = SerializationUtils.toJsonString(ret);
				}
			}
		model.setValue(FIELD_RELATIONDATAS, data);
		model.setValue(FIELD_RELATIONJSONDATAS, jsonData);
		}catch (Exception e){
			getView().showTipNotification(String.format("Failed, %s.", e.getMessage()));
			log.debug(WfUtils.getExceptionStacktrace(e));
		}
	}
	
	/**
	 * Asks the business service through DispatchServiceHelper which vouchers belong to the given
	 * bills, and writes the map in Base64 and JSON form. The bill id field takes a comma list:
	 * blank parts are skipped and repeated ids merge in the set. A non-numeric part throws
	 * NumberFormatException, which the catch turns into a "Failed" tip.
	 */
	private void showDAPRelationDatas() {
		IDataModel model = this.getModel();
		String entityNumber = (String) model.getValue(FIELD_RELATIONENTITYNUMBER);
		String billId = (String)model.getValue(FIELD_RELATIONBILLID);
		if (WfUtils.isEmpty(entityNumber) || WfUtils.isEmpty(billId)) {
			getView().showTipNotification(
					ResManager.loadKDString("实体编码和单据ID为空或格式不正确。",
							"WorkflowBpmnModelPropertyPlugin_22",
							"bos-wf-unittest", new Object[0]));
			return;
		}
		String data = "no data";
		String jsonData = "no data";
		try {
			String[] strIds = billId.split(",");
			Set<Long> ids = new HashSet<>(strIds.length);
			for (String strId : strIds) {
				if (!WfUtils.isEmpty(strId)) {
					ids.add(Long.valueOf(strId));
				}
			}
			Map<Long, Set<Long>> ret = (Map<Long, Set<Long>>) DispatchServiceHelper.
			invokeBizService("fi", "ai", "DapQueryDataService", 
					"getVoucherInfofromBill", new Object[] {entityNumber, ids});
			if (ret == null || ret.isEmpty()) {
				log.debug(String.format("entityNumber: %s, billId: %s no DAP relation.", entityNumber, billId));
			} else {
				data = SerializationUtils.serializeToBase64(ret);
				jsonData = SerializationUtils.toJsonString(ret);
			}
		model.setValue(FIELD_RELATIONDATAS, data);
		model.setValue(FIELD_RELATIONJSONDATAS, jsonData);
		}catch (Exception e){
			getView().showTipNotification(String.format("Failed, %s.", e.getMessage()));
			log.debug(WfUtils.getExceptionStacktrace(e));
		}
	}
	
	/**
	 * updateHicommentData.
	 */
	private void updateHicommentData(){
		// Runs the history comment repair with a limit size of 1000, a times value of 3 and an
		// empty requirement map; no result is shown on the form.
		RepaireHiCommentExecutor exe = new RepaireHiCommentExecutor();
		HistoryRepairTaskParam param = new HistoryRepairTaskParam();
		param.setLimitSize(1000);
		param.setTimes(3);
		param.setRequire(new HashMap<String, Object>());
		exe.execute(param);
	}
	
	/**
	 * 修复已运行结束，但还占用着异步消息执行缓存对象
	 */
	private void repairExecuteRunJobCache(){
		// The cachekey field holds an entity number here. Each business key that
		// getEndRunningJobCache returns for that entity has its executing-job cache entry removed.
		WorkflowService service = ServiceFactory.getService(WorkflowService.class);
		String entityNumber = (String) this.getModel().getValue(TEXT_CACHEKEY);
		if(WfUtils.isNotEmpty(entityNumber)){
			List<String> bks = service.getRuntimeService().getEndRunningJobCache(entityNumber);
			if(bks != null && !bks.isEmpty()){
				for(String bk : bks){
					WfCacheHelper.removeExecutingJobGYEntityOfCurrentBusiness(bk, entityNumber);
				}
			}
		}else{
			this.getView().showErrorNotification("entity key must input.");
		}
	}
	
	/**
	 * 手工移交死信异步消息任务到失败异步消息表处理
	 */
	private void terminalProcessDeadjobToFailedjob() {
		// Hands the whole move to the runtime service in a single call; the form shows no result.
		WorkflowService service = ServiceFactory.getService(WorkflowService.class);
		service.getRuntimeService().scheduleHandleFailedJobs();
	}
	
	/**
	 * 清除taskhandlelog主子表数据
	 */
	private void removeTaskHandleLog(){
		// batchnums is the batch size for executeBatch here, not a number of rounds. Nothing runs
		// unless it is positive and task ids are given.
		Integer batchNumValue = (Integer) this.getModel().getValue(BATCHNUMBER);
		int batchCount = batchNumValue.intValue();
		List<Object[]> paramsList = new ArrayList<Object[]>();
		String taskids = (String)this.getModel().getValue("taskid");
		if(batchCount > 0 && !WfUtils.isEmpty(taskids)){
			String[] taskidArray = taskids.split(",");
			if( null != taskidArray && taskidArray.length > 0 ){
				for(int i = 0 ; i < taskidArray.length; i ++ ){
					// Only parts made entirely of digits are kept, so "12, 13" keeps 12 and drops
					// " 13" because of its space.
					if(taskidArray[i].matches("^\\d+$") && WfUtils.isNotEmpty(taskidArray[i]) ){
						paramsList.add(new Long[]{Long.valueOf(taskidArray[i])});
					}
				}
			}
			// The child language rows go first because the subquery finds them through parent rows
			// with the same FTASKID. Deleting the parents first would leave those child rows with
			// nothing to match.
			String batchSql1 = "DELETE FROM t_wf_taskhandlelog_l WHERE fid in (SELECT fid FROM t_wf_taskhandlelog WHERE FTASKID = ?);";
			WfUtils.executeBatch(batchSql1, paramsList, batchCount);
			String batchSql2 = "DELETE FROM t_wf_taskhandlelog WHERE FTASKID = ?;";
			WfUtils.executeBatch(batchSql2, paramsList, batchCount);
			// The success tip shows even when no task id passed the digit check and nothing was
			// deleted.
			this.getView().showSuccessNotification(ResManager.loadKDString("已删除taskhandlelog表和t_wf_taskhandlelog_l表中的数据。", 
					"WorkflowBpmnModelPropertyPlugin_19",
					"bos-wf-formplugin"));
		}else{
			this.getView().showTipNotification(ResManager.loadKDString("请输入相关参数，所有参数必须填写。", 
					"WorkflowBpmnModelPropertyPlugin_8",
					"bos-wf-formplugin"), 
					Integer.valueOf(3000));
		}
	}

	/**
	 * 删除已审批的流程运行时数据
	 */
	private void removeRuntimeData() {
		// Takes no form input; the history service decides which finished processes it deletes.
		WorkflowService service = ServiceFactory.getService(WorkflowService.class);
		service.getHistoryService().deleteFinishedProcessDatas();
	}
	
	/**
	 * 获取对应缓存值
	 * @param key
	 */
	private void getCacheValue(String key ){
		// The button picks the read mode passed to WfCacheHelper: 0 for get, 1 for getsetvalues, 2
		// for getall. On an exception the stack trace is written to the show field in place of the
		// value.
		String cacheKey = (String) this.getModel().getValue(TEXT_CACHEKEY);
		Object showText = "";
		try{
			if(WfUtils.isEmpty(cacheKey)){
				this.getView().showTipNotification(ResManager.loadKDString("请输入要清除缓存的key。", 
						"WorkflowBpmnModelPropertyPlugin_1", "bos-wf-formplugin"), 
					Integer.valueOf(3000));
				return ;
			}
			int readMode = 0;
			if(BTN_GETSETVALUES_CACAHE.equals(key)){
				readMode = 1;
			}else if(BTN_GETALL_CACAHE.equals(key)){
				readMode = 2;
			}
			showText = WfCacheHelper.getCacheValue(cacheKey, readMode);
		}catch(Exception e){
			showText = WfUtils.getExceptionStacktrace(e);
		}
		this.getModel().setValue("show", 
				showText);
	}
	
	/**
	 * 刷新缓存中流程模型的数量
	 */
	private void refreshCacheAmount(){
		// Shows how many entries the engine's process definition cache holds right now.
		ProcessEngineConfigurationImpl cfg = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
		int size = cfg.getProcessDefinitionCache().size();
		this.getView().getModel().setValue("cacheamout", Integer.valueOf(size));
	}
	
	/**
	 * 根据参数从指定实体中删除对应的日志信息
	 * @param entityNumber 实体编码
	 * @param tableName 数据库表名
	 */
	private void removeLog(String entityNumber,String tableName){
		// Deletes the rows of one log or job entity that match a business key, in up to batchnums
		// rounds. Business key, rownums and batchnums must all be set and positive. An evttype
		// that RuntimeUtil.isRunningJob accepts is refused, so jobs still in flow stay untouched.
		Integer batchNumValue = (Integer) this.getModel().getValue(BATCHNUMBER);
		int batchNum = batchNumValue.intValue();
		Integer rowNumValue = (Integer) this.getModel().getValue(ROWNUMS);
		int rowNumPerBatch = rowNumValue.intValue();
		String businesskey = (String) this.getModel().getValue(BUSINESSKEY);
		String evtType = (String) this.getModel().getValue(EVTTYPE);
		if(! WfUtils.isEmpty(businesskey) && rowNumPerBatch > 0 && batchNum > 0 ){
			if(WfUtils.isNotEmpty(evtType) && RuntimeUtil.isRunningJob(evtType)){
				this.getView().showTipNotification(ResManager.loadKDString("无法删除流转消息。", 
						"WorkflowBpmnModelPropertyPlugin_9","bos-wf-formplugin"),
						Integer.valueOf(3000));
				return ;
			}
			long total = 0;
			QFilter[] qFilters = null;
			QFilter bkFilter = new QFilter("businessKey", "=", businesskey );
			QFilter evtTypeFilter = null;
			// Event log and failed job entities filter on jobtype and drop the type filter when
			// evttype is blank. The other entities always filter on jobHandlerType.
			if("wf_eventlogentry".equalsIgnoreCase(entityNumber)
				|| "wf_failedjob".equalsIgnoreCase(entityNumber)){
				evtTypeFilter = new QFilter("jobtype", "=", evtType);
				if(WfUtils.isEmpty(evtType)){
					qFilters = new QFilter[]{bkFilter};
				}else{
					qFilters = new QFilter[]{bkFilter,evtTypeFilter};
				}
			}else{
				evtTypeFilter = new QFilter("jobHandlerType", "=", evtType);
				qFilters = new QFilter[]{bkFilter,evtTypeFilter};
			}
			String sql = "";
			// Failed job deletes also require the fixed channel type literal, so matched rows of
			// other channels stay in place.
			if("wf_failedjob".equalsIgnoreCase(entityNumber)){
				sql="delete from " + tableName+ " where fid =? and fchanneltype = 'yunzhijia' ;";
			} else {
				sql = "delete from " + tableName + " where fid =? ";
			}
			// Each round runs in its own new transaction. On an error the round is rolled back and
			// the exception rethrown, so earlier rounds stay committed; close in finally ends the
			// handle either way.
			for(int i = 0 ; i < batchNum; i ++){
				TXHandle txHandle = TX.requiresNew();
				try{
					// Each round queries afresh, so rows deleted in the round before are no longer
					// found.
					List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entityNumber, 
							qFilters, null, rowNumPerBatch);
					int billCount = pks.size();
					// The keys are deleted in chunks of 100 by rounding up: 250 keys give 3
					// chunks, [0,100), [100,200) and [200,250).
					int chunkCount = (billCount % 100) != 0 ? billCount/100 + 1 : billCount /100;
					int x;
					for(x = 0;x < chunkCount; x++){
						int end = ((x + 1) * 100) > billCount  ? billCount : ((x + 1) * 100) ;
						List<Object> subList = pks.subList(x * 100 , end);
						List<Object[]> param = new ArrayList<Object[]>(subList.size());
						for(Object obj : subList){
							param.add(new Object[]{obj});
						}
						DB.executeBatch(DBRoute.workflow, sql, param);
					}
					// total counts the keys that were queried. A round that finds none ends the
					// loop early. With batchnums 3, rownums 500 and 1200 matching rows, the total
					// is 500+500+200 = 1200.
					total += pks.size();
					if(pks.isEmpty()){
						break;
					}
				} catch(Exception e) {
					txHandle.markRollback();
					logger.debug(WfUtils.getExceptionStacktrace(e));
					throw e;
				} finally{
					txHandle.close();
				}
			}
			this.getView().showTipNotification(String.format(ResManager.loadKDString("总共删除了%s条数据。", 
					"WorkflowBpmnModelPropertyPlugin_10", 
					"bos-wf-formplugin"), total), 
					Integer.valueOf(3000));
		}else{
			
			this.getView().showTipNotification(ResManager.loadKDString("请输入相关参数，所有参数必须填写。", 
							"WorkflowBpmnModelPropertyPlugin_8",
							"bos-wf-formplugin"), 
							Integer.valueOf(3000));
		}
	}
	
	/**
	 * 删除指定RediskeyAdds缓存下的指定缓存值列表缓存对象
	 */
	private void removeSpecialCache(){
		// The cachekey field names a cached set. A comma list in cachevalue removes those members,
		// so "a,b" removes two; a single value removes one; an empty value removes the whole set.
		String key = (String) this.getModel().getValue(TEXT_CACHEKEY);
		if(WfUtils.isEmpty(key)){
			this.getView().showTipNotification(ResManager.loadKDString("请输入要清除缓存的key。", 
					"WorkflowBpmnModelPropertyPlugin_1", "bos-wf-formplugin"), 
				Integer.valueOf(3000));
			return ;
		}
		String val = (String) this.getModel().getValue(TEXT_CACHEVALUE);
		if(WfUtils.isNotEmpty(val)){
			if(val.contains(",")){
				String[] valArr = val.split("\\,");
				WfCacheHelper.removeSetOfSome(key, valArr);
			}else{
				String[] valArr = {val};
				WfCacheHelper.removeSetOfSome(key, valArr);
			}
		}else{
			WfCacheHelper.removeAllSet(key);
		}
		this.getView().showTipNotification(ResManager.loadKDString("清除成功！", 
				"WorkflowBpmnModelPropertyPlugin_12",
				"bos-wf-formplugin"), 
				Integer.valueOf(3000));
	}
	
	
	/**
	 * 打开方案下的流程模型
	 * @param id 唯一标识
	 * @param choiceid 选择类型
	 */
	private void btnConfirm(String id,String choiceid){
		// Resolves a BpmnModel from ids according to choiceid and shows its properties as a tree.
		// The tree panel is made visible even when no model came back. A blank or non-numeric id
		// throws in Long.valueOf and becomes the generic error notification.
		try{
			BpmnModel bpmnModel = null;
			switch (choiceid) {
			case SCHEMEID:
				bpmnModel = getManagementService().getDynamicConfigSchemeBpmnModel(Long.valueOf(id));
				break;
			case RESOURCEID:
				String modelJson = getRepositoryService().getResourceById(Long.valueOf(id)).getData();
				bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
				break;
			case PROCESSINSTANCEID:
				bpmnModel = getRepositoryService().getBpmnModel(null, Long.valueOf(id));
				break;
			case PROCESSDEFITIONID:
				bpmnModel = getRepositoryService().getBpmnModel(Long.valueOf(id), null);
				break;
			default:
				break;
			}
			if (bpmnModel != null) {
				showBpmnModelProperties(bpmnModel);
			}
			this.getView().setVisible(Boolean.TRUE, FLEXPANELTREE);
		}catch(Exception e){
			log.debug(String.format("操作失败！ %s %s", e.getMessage(),
					WfUtils.getExceptionStacktrace(e)));
			this.getView().showErrorNotification(ResManager.loadKDString("操作失败，请重新选择对应流程方案ID。", 
					"WorkflowBpmnModelPropertyPlugin_2", 
					"bos-wf-formplugin"));
		}
		
	}
	
	/**
	 * 清除方案或流程实例下的流程
	 * @param id 唯一标识
	 * @param choiceid 选择类型
	 */
	private void clearCache(String id, String choiceid) {
		// Only scheme and process instance ids clear anything. Other choices do nothing but still
		// show SUCCESS.
		switch (choiceid) {
		case SCHEMEID:
			// 清除该模型方案关联的缓存中的模型对象
			getManagementService().removeBPMNModelCacheByScheme(Long.valueOf(id));
			break;
		case PROCESSINSTANCEID:
			getManagementService().removeBPMNModelCacheByProcessInstance(Long.valueOf(id));
			break;
		default:
			break;
		}
		this.getView().showSuccessNotification("SUCCESS!");
	}
	
	/**
	 * Deletes every runtime row of one process instance, and only when the id was declared a
	 * process instance id; any other choice shows an error and deletes nothing.
	 */
	private void processDelete(String processInstanceId, String choiceid){
		if(PROCESSINSTANCEID.equals(choiceid)){
			getRepositoryService().deleteAllRuntimeDatasByProcessInstanceId(Long.valueOf(processInstanceId));
			this.getView().showSuccessNotification(ResManager.loadKDString("删除成功！", 
					"WorkflowBpmnModelPropertyPlugin_3",
					"bos-wf-formplugin"));
		}else{
			this.getView().showErrorNotification(ResManager.loadKDString("操作失败，请选择流程实例ID。",
					"WorkflowBpmnModelPropertyPlugin_4", 
					"bos-wf-formplugin"));
		}
	}
	
	/**
	 * Takes a comma list: parts are trimmed, kept only if all digits, and duplicates merge. "100,
	 * 200,abc,100" gives {100, 200}. When no part is valid, nothing is called and no message is
	 * shown.
	 */
	private void fixProcInstSchemeIdByProcDefId(String procDefId){
		if(WfUtils.isEmpty(procDefId)){
			this.getView().showErrorNotification(ResManager.loadKDString("请输入有效流程定义ID。", 
					"WorkflowBpmnModelPropertyPlugin_5", 
					"bos-wf-formplugin"));
			return;
		}
		String[] ids = procDefId.split(",");
		Set<Long> procDefIds = new HashSet<Long>();
		for(String id : ids){
			id = id.trim();
			if(id.matches("\\d+")){
				procDefIds.add(Long.valueOf(id));
			}
		}
		if(! procDefIds.isEmpty()){
			getManagementService().fixProcInstSchemeIdByProcDefId(procDefIds);
			this.getView().showSuccessNotification(ResManager.loadKDString("修复成功！",
					"WorkflowBpmnModelPropertyPlugin_6",
					"bos-wf-formplugin"));
		}
	}
	
	/**
	 * 校正审批记录
	 */
	private void repairComment(){
		// Both dates are required and passed to the task service unchanged; no success message
		// follows.
		Date startDate =(Date) this.getModel().getValue(REPAIRCOMMENT_STARTDATE);
		Date endDate = (Date) this.getModel().getValue(REPAIRCOMMENT_ENDDATE);
		if(startDate != null && endDate != null){
			this.getTaskService().repairComment(startDate, endDate);
		}else{
			this.getView().showTipNotification(ResManager.loadKDString("请填写开始时间和结束时间。",
					"WorkflowBpmnModelPropertyPlugin_13",
					"bos-wf-formplugin"),
					Integer.valueOf(3000));
		}
	}
	
	/**
	 * 单据撤回后修正对应缓存
	 * @param id
	 */
	private void fixWithDrawBillId(String id){
		// ids holds the withdrawn bill's business key and cachekey holds its entity number.
		// Re-initialising the message service after the cache removal is best effort; a failure is
		// only logged at debug level.
		String entityNumber = (String) this.getView().getModel().getValue("cachekey");
		WfCacheHelper.removeExecutingJobGYEntityOfCurrentBusiness(id, entityNumber);
		try{
			ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getMessageService().init();
		}catch(Exception e){
			logger.debug(e.getMessage());
		}
	}

	/**
	 * 显示bpmn模型属性
	 * @param bpmnmodel
	 */
	private void showBpmnModelProperties(BpmnModel bpmnmodel) {
		// Builds the root node "bpmnModel" and fills it with one subtree per property of the main
		// process. When itemid names a flow element of the main process, that element is shown
		// instead; an unknown itemid falls back to the main process. Names in propertiesExcludes
		// are left out, and any failure is rethrown as a KDException.
		try {
			// 总节点
			Map<String, Object> root = new HashMap<String, Object>();
			root.put("Id", BPMNMODEL);
			root.put("Name", ResManager.loadKDString("BpmnModel属性", "WorkflowBpmnModelPropertyPlugin_7", "bos-wf-formplugin"));
			
			List<String> excludes = Arrays.asList(propertiesExcludes);
			String itemId = (String) this.getView().getModel().getValue("itemid");
			Object obj = bpmnmodel.getMainProcess();
			if(itemId!=null&&itemId.length()>0){
				obj=bpmnmodel.getMainProcess().getFlowElement(itemId);
				if(obj==null){
					obj=bpmnmodel.getMainProcess();
				}				
			}
			List<Field> fields = getAllFields(obj, obj.getClass());
			List<Map<String, Object>> rootItems = new ArrayList<Map<String, Object>>(fields.size());
			root.put(ITEMS, rootItems);
			for (Field field : fields) {
				String fieldName = field.getName();
				if (excludes.contains(fieldName)) {
					continue;
				}
				rootItems.add(getTreeNode(fieldName, obj));
			}
			this.createTree(root);
		} catch (Exception e) {
			throw new KDException(WFErrorCode.startEventInitError(), e.getMessage(), e);
		}
	}

	/**
	 * 获取树结点集合
	 * 
	 * @param name
	 *            属性名称
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getTreeNode(String name, Object obj){
		// Builds the node for the property called name on obj, not for obj itself. Three names get
		// fixed handling; all others are read through bean getters. A value that cannot be read is
		// logged, treated as null and shown as "name=null". Maps, lists, wrapper values and other
		// objects then go to their own builders. Any exception is rethrown as a WFException that
		// carries only the message.
		try{
			Object value = null;
			Map<String, Object> node = new HashMap<String, Object>();
			switch (name) {
			case ISINTERRUPTING:
				StartEvent startEvent=(StartEvent)obj;
				node.put("Id", name);
				node.put("Name",String.format(CLASSEQUAL, name,startEvent.isInterrupting()));
				return node;
			// Reads the flag through isSetNextAssigneeValue, not through a bean getter.
			case "isSetNextAssignee":
				kd.bos.workflow.bpmn.model.Process process=(kd.bos.workflow.bpmn.model.Process)obj;
				node.put("Id", name);
				node.put("Name",String.format(CLASSEQUAL, name,process.isSetNextAssigneeValue()));
				return node;
			// Extension attributes are shown as one JSON leaf. An object without extension
			// attributes shows "extensionAttributesImpl=null".
			case EXTENSIONATTRIBUTESIMPL:
				node.put("Id", name);
				if(obj instanceof HasExtensionAttributes){
					value = SerializationUtils.toJsonString(((HasExtensionAttributes)obj).getAttributes());
				}
				node.put("Name", String.format(CLASSEQUAL, name,value));
				return node;
			default:
				try{
					value = PropertyUtils.getProperty(obj, name);
				}catch(Exception e){
					log.debug(e.getMessage());
				}
			
				if (value == null) {
					node.put("Id", name);
					node.put("Name", String.format(CLASSEQUAL, name,value));
					return node;
				} else if (value instanceof DynamicObject) {// 处理同步业务数据的属性
					// A DynamicObject turns into its JSON string here, so it ends below as a
					// single leaf.
					value = SerializationUtils.toJsonString(value);
				}
				Class<?> type = value.getClass();
				boolean isMap = false;// 是否是map集合
				boolean isList = false;// 是否是list集合
				// Only interfaces declared directly on the value's runtime class are checked.
				// HashMap and ArrayList declare Map and List themselves, so they match.
				for (Class<?> itf : type.getInterfaces()) {
					if (Map.class.equals(itf)) {
						isMap = true;
						break;
					}
					if (List.class.equals(itf)) {
						isList = true;
						break;
					}
				}
				if (isMap) {
					return getMapTypeNode(name, (Map<String, Object>) value, type);
				}
				if (isList) {
					return getListTypeNode(name, (List<Object>) value, type);
				}
				//基础数据类型（或其包装类型）
				if (isBaseDataTypeForType(type)) {
					return getBaseTypeNode(name, value);
				}
				return getObjectNode(name, value, type);
			}
		}catch (Exception e) {
			throw new WFException(e.getMessage());
		}
	}
	
	/**
	 * Builds a leaf, such as "number=Task1", with an empty Items list.
	 */
	private static Map<String, Object> getBaseTypeNode(String name, Object value) {
		Map<String, Object> ret = new HashMap<String,Object>();
		ret.put("Id", name);
		ret.put("Name", String.format(CLASSEQUAL, name,value));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		ret.put(ITEMS, result);
		return ret;
	}

	/**
	 * 创建集合类型节点
	 * 
	 * @param name
	 * @param value
	 * @param type
	 * @return
	 */
	private static Map<String, Object> getListTypeNode(String name, List<Object> value, Class<?> type){
		// An empty list gives one node "name=[]" with no Items. Otherwise the caption shows the
		// list's class and each element becomes a child with id "name_0", "name_1" and so on.
		// Wrapper and String elements show as "index=value"; other elements are expanded by
		// getObjectNode. Failures are wrapped in a KDException.
		try{
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("Id", name);
			if (value.isEmpty()) {
				node.put("Name", String.format(CLASSEQUAL, name,"[]"));
				return node;
			}
			node.put("Name", String.format(CLASSEQUAL, name,type));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(value.size());
			node.put(ITEMS, items);
			int i = 0;
			for (Object object : value) {
				Map<String, Object> child = new HashMap<String, Object>();
				child.put("Id", String.format("%s_%s", name, i));
				if (isBaseDataTypeForObject(object)) {
					child.put("Name", String.format(CLASSEQUAL, i,object));
				} else {
					log.debug("List: " + name + "  " + object);
					child = getObjectNode(name + "_" + i, object, object.getClass());
				}
				items.add(child);
				i++;
			}
			return node;
		}catch(Exception e){
			throw new KDException(WFErrorCode.startEventInitError(), e.getMessage(), e);
		}
	}
	
	/**
	 * An empty map gives "name={}" with no children. Each entry becomes a child whose id is the
	 * map key, shown as "key=value" for wrapper and String values. Any other value shows its type
	 * name and gets one subtree from getObjectNode; if building that subtree fails, the failure is
	 * logged and the entry keeps an empty Items list.
	 */
	private static Map<String, Object> getMapTypeNode(String name, Map<String, Object> value, Class<?> type) {
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("Id", name);
		if (value.isEmpty()) {
			node.put("Name", String.format(CLASSEQUAL, name,"{}"));
			return node;
		}
		node.put("Name", String.format(CLASSEQUAL, name,type));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(value.size());
		node.put(ITEMS, items);
		Object mapVal = null;
		for (Entry<String, Object> entry : value.entrySet()) {
			Map<String, Object> child = new HashMap<String, Object>();
			String key = entry.getKey();
			mapVal = entry.getValue();
			child.put("Id", key);
			if (isBaseDataTypeForObject(mapVal)) {
				child.put("Name", String.format(CLASSEQUAL, key,mapVal));
			} else {
				child.put("Name", String.format(CLASSEQUAL, key,mapVal.getClass().getTypeName()));
				List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
				try{
					children.add(getObjectNode(key, mapVal, mapVal.getClass()));
				}catch(Exception e){
					log.debug(WfUtils.getExceptionStacktrace(e));
				}
				child.put("Items", children);
			}
			items.add(child);
		}
		return node;
	}
	
	/**
	 * Compares the runtime class of a non-null value with the eight wrapper classes and String.
	 * All of these classes are final, so each test is true only for that exact class.
	 */
	private static boolean isBaseDataTypeForObject(Object obj){
		return obj.getClass().isAssignableFrom(Double.class)
				|| obj.getClass().isAssignableFrom(Float.class)
				|| obj.getClass().isAssignableFrom(Character.class)
				|| obj.getClass().isAssignableFrom(Long.class)
				|| obj.getClass().isAssignableFrom(Boolean.class)
				|| obj.getClass().isAssignableFrom(Short.class)
				|| obj.getClass().isAssignableFrom(Byte.class)
				|| obj.getClass().isAssignableFrom(Integer.class)
				|| obj.getClass().isAssignableFrom(String.class);
	}
	
	/**
	 * The same test as isBaseDataTypeForObject, applied to a class instead of an instance; every
	 * caller passes a runtime class.
	 */
	private static boolean isBaseDataTypeForType(Class<?> type){
		return type.isAssignableFrom(Double.class)
				|| type.isAssignableFrom(Float.class)
				|| type.isAssignableFrom(Character.class)
				|| type.isAssignableFrom(Long.class)
				|| type.isAssignableFrom(Boolean.class)
				|| type.isAssignableFrom(Short.class)
				|| type.isAssignableFrom(Integer.class)
				|| type.isAssignableFrom(Byte.class)
				|| type.isAssignableFrom(String.class);
	}
	
	/**
	 * Builds a node captioned "name=class ..." with one child per instance field of value, minus
	 * objectNodeExcludes. Fields without a readable property are skipped, except extension
	 * attributes. Some values are shown as JSON, some references only by number, wrapper and
	 * String values as leaves, and everything else is handed back to getTreeNode. Failures are
	 * wrapped in a KDException.
	 */
	private static Map<String, Object> getObjectNode(String name, Object value, Class<?> type){
		try {
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("Id", name);
			node.put("Name", String.format(CLASSEQUAL, name,type));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			node.put(ITEMS, items);
			List<Field> allFields = getAllFields(value, type);
			String fieldName = "";
			List<String> excludes = Arrays.asList(objectNodeExcludes);
			for (Field field : allFields) {
				type = field.getType();
				fieldName = field.getName();
				if (excludes.contains(fieldName)) {
					continue;
				}
				boolean readable = PropertyUtils.isReadable(value, fieldName);
				// A field with no matching getter cannot be read through PropertyUtils. It is only
				// logged, so one such field does not abort the tree.
				if(!readable && !EXTENSIONATTRIBUTESIMPL.equalsIgnoreCase(fieldName)){//filed not exist.
					log.debug(String.format("%s对象不存在%s属性！", value,fieldName));
				    continue;
				}
				Object val = null;
				if(value instanceof HasExtensionAttributes 
						&& EXTENSIONATTRIBUTESIMPL.equalsIgnoreCase(fieldName)){
					val = SerializationUtils.toJsonString(((HasExtensionAttributes)value).getAttributes());
				}else{
					val = PropertyUtils.getProperty(value, fieldName);
				}
				if (val instanceof DynamicObject) {
					val = SerializationUtils.toJsonString(val);// 处理同步业务数据的属性
				}
				// Flow lists and in/out messages are serialised to JSON so they show as one leaf
				// instead of being expanded element by element.
				if("incomingFlows".equalsIgnoreCase(fieldName) 
						|| "outgoingFlows".equalsIgnoreCase(fieldName)){
					val = SerializationUtils.toJsonString(val);
				}
				if("inMsg".equalsIgnoreCase(fieldName) 
						|| "outMsg".equalsIgnoreCase(fieldName)){
					val = SerializationUtils.toJsonString(val);
				}
				boolean isSequenceFlow = SequenceFlow.class.isInstance(value);
				boolean isFlowNode = FlowNode.class.isInstance(value);
				boolean isFlowElement = FlowElement.class.isInstance(value);
				// For a sequence flow, the source, target and parent container are shown by their
				// number, or by class name if they have none, or as null; the referenced object is
				// never expanded.
				if (isSequenceFlow) { // 顺序流
					if ("sourceFlowElement".equals(fieldName) 
							|| "targetFlowElement".equals(fieldName) 
							|| PARENTCONTAINER.equals(fieldName)) {// 源任务element
						Map<String, Object> child = new HashMap<String, Object>();
						child.put("Id", fieldName);
						String number = null;
						if(val instanceof FlowNode){
							number = ((FlowNode)val).getNumber();
						}else if(val instanceof kd.bos.workflow.bpmn.model.Process){
							number = ((kd.bos.workflow.bpmn.model.Process)val).getNumber();
						}else if(val != null){
							number = val.getClass().getName();
						}
						child.put("Name", String.format(CLASSEQUAL, fieldName,number));
						items.add(child);
						continue;
					}
				}else if(isFlowElement){//流程元素
					if(PARENTCONTAINER.equals(fieldName)){
						Map<String, Object> child = new HashMap<String, Object>();
						child.put("Id", fieldName);
						String number = null;
						if(val instanceof kd.bos.workflow.bpmn.model.Process){
							number = ((kd.bos.workflow.bpmn.model.Process)val).getNumber();
						}else if(val != null){
							number = val.getClass().getName();
						}
						child.put("Name", String.format(CLASSEQUAL, fieldName,number));
						items.add(child);
						continue;
					}
				} else if (isFlowNode && (("incomingFlows"
						.equals(fieldName) || "outgoingFlows".equals(fieldName)))) {
					Map<String, Object> child = new HashMap<String, Object>();
					child.put("Id", fieldName);
					child.put("Name", String.format(CLASSEQUAL, fieldName,type));
					List<SequenceFlow> flows = (List<SequenceFlow>) val;
					if (flows != null && !flows.isEmpty()) {
						List<Map<String, Object>> flowItems = new ArrayList<Map<String, Object>>(flows.size());
						child.put(ITEMS,flowItems);
						int i = 0;
						for (SequenceFlow flow : flows) {
							Map<String, Object> flowItem = new HashMap<String,Object>();
							child.put("Id", String.format("%s-%s", fieldName,i++));
							child.put("Name", String.format(CLASSEQUAL, "SequenceFlow",flow.getNumber()));
							flowItems.add(flowItem);
						}
					}
					items.add(child);
					continue;
				} 
				// Wrapper and String values, including the JSON strings built above, end here as
				// "field=value" leaves.
				if(val != null && isBaseDataTypeForType(val.getClass())){
					Map<String, Object> child = new HashMap<String, Object>();
					child.put("Id", fieldName);
					child.put("Name", String.format(CLASSEQUAL, fieldName,val));
					items.add(child);
					continue;
				}
				//递归处理下级
				log.debug(fieldName + "  " + value);
				// Everything else goes back through getTreeNode with the owning object and the
				// field name, which reads the property again. The two methods recurse as deep as
				// the object graph reaches, apart from the excluded names.
				items.add(getTreeNode(fieldName, value));
			}
			return node;
		} catch (Exception e) {
			throw new KDException(WFErrorCode.startEventInitError(), e.getMessage(), e);
		}
	}

	/**
	 * 递归获取实体类的所有属性
	 * 
	 * @return List集合
	 */
	protected static List<Field> getAllFields(Object value, Class<?> type) {
		// Collects the non-static fields declared on value's runtime class, then those of each
		// superclass of type up to but not including Object. Every caller passes value.getClass()
		// as type, so the whole hierarchy is covered. Subclass fields come first, and a name
		// declared at two levels appears twice.
		List<Field> allFields = new ArrayList<Field>();
		Field[] fields = value.getClass().getDeclaredFields();
		for (Field field : fields) {// 过滤静态变量
			if(Modifier.isStatic(field.getModifiers())){
				continue;
			}
			allFields.add(field);
		}
		Class<?> superClass = type.getSuperclass();// 得到父类,然后赋给自己
		while (superClass != null && !Object.class.equals(superClass)) {// 当fatherClass为null或者Object类型时结束循环
			fields = superClass.getDeclaredFields();
			if (fields.length > 0) {
				for (Field field : fields) {// 过滤静态变量
					if(Modifier.isStatic(field.getModifiers())){
						continue;
					}
					allFields.add(field);
				}
			}
			superClass = superClass.getSuperclass();// 得到父类,然后赋给自己
		}
		return allFields;
	}

	/**
	 * 创建树节点的方法
	 * 
	 * @param treeData
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private TreeNode createTree(Map<String, Object> treeData) {
		// TreeNode.Parse reads the Id, Name and Items keys the builders wrote. The old nodes are
		// deleted first, so each open replaces the tree rather than adding to it.
		TreeView tree = this.getControl(TREEVIEWAP);
		TreeNode root = TreeNode.Parse("", treeData, "Id", "Name", ITEMS);
		
		root.setIsOpened(true);
		tree.deleteAllNodes();
		tree.addNode(root);
		return root;
	}
	

	/**
	 * 清除指定用户缓存
	 */
	private void clearCacheForUsers() {
		// For each selected user, clears the cached user name, then clears repeat-name data for
		// all ids at once. The message lists the ids before the result: users 101 and 102 give
		// "101,102,success clear.". Rows without an id are skipped, and an empty selection gives
		// the "not exist" text.
		StringBuilder msg = new StringBuilder();
		Object usersKey = this.getModel().getValue(CLEARCACHEFORUSERSKEY);
		List<Long> userIdList = new ArrayList<Long>();
		if(usersKey instanceof DynamicObjectCollection){
			DynamicObjectCollection usersKeyCol = (DynamicObjectCollection)usersKey;
			Object userIdObj = null;
			for(DynamicObject dynObj : usersKeyCol){
				if(null == dynObj || null == (userIdObj = dynObj.get("fbasedataid_id"))){
					continue;
				}
				userIdList.add(Long.valueOf(userIdObj.toString()));
				msg.append(userIdObj).append(",");
				WfCacheHelper.clearUserName(userIdObj.toString());
			}
			WfUtils.clearRepeatUserName(userIdList);
		}
		if(0 == msg.length()){
			msg.append("The data not exist, can't clear.");
		}else{
			msg.append("success clear.");
		}
		this.getView().showSuccessNotification(msg.toString());
	}
	
	/**
	 * 查询缓存值
	 */
	private void searchCache() {
		// With no key, no lookup is done. A null or empty result is replaced by the fixed "no
		// result" text, so the result field is always overwritten.
		String cacheValue = null;
		Object cacheKey = this.getModel().getValue(SEARCHCACHEKEY);
		if(null != cacheKey){
			cacheValue = WfCacheHelper.getCacheValue(cacheKey.toString());
		}
		if(null == cacheValue || WfUtils.isEmpty(cacheValue)){
			cacheValue = "There is no result from cache.";
		}
		this.getModel().setValue(SEARCHCACHEVALUE, cacheValue);
	}
	
	/**
	 * Dispatches a realtime job that runs BaseDataRefRecordInitTask as the current user, with a
	 * random UUID as its id. The progress form can run in the background but cannot be stopped.
	 * Its close callback carries the action id "taskcloseback", which closedCallBack matches to
	 * report the counts.
	 */
	private void initBaseDataRef() {
		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("wf");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
		jobInfo.setName("initialize base data reference record");
		jobInfo.setId(UUID.randomUUID().toString());
		jobInfo.setTaskClassname(BaseDataRefRecordInitTask.class.getCanonicalName());

		CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setCaption(ResManager.loadKDString("基础资料引用数据初始化", "WorkflowBpmnModelPropertyPlugin_20",
				"bos-wf-formplugin"));
		jobFormInfo.setCloseCallBack(closeCallBack);
		jobFormInfo.setCanBackground(true);
		jobFormInfo.setCanStop(false);
		// 设置任务提交的点击事件
		jobFormInfo.setClickClassName(BaseDataRefRecordInitTaskClick.class.getCanonicalName());
		JobForm.dispatch(jobFormInfo, this.getView());
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only the base data job's callback is handled here; every callback still goes to super
		// first.
		if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")) {
			taskCallBack(closedCallBackEvent.getReturnData());
		}

	}

	/**
	 * Expects a map holding "taskinfo", a JSON TaskInfo. Only once the task has ended are the
	 * "success" and "failed" counts read from its data JSON and shown; 120 and 3 show as success
	 * 120, failed 3. A null value, a value that is not a map, or a blank taskinfo ends quietly.
	 */
	private void taskCallBack(Object returnData) {
		if (returnData == null) {
			return;
		}
		if (returnData instanceof Map) {
			Map<String, Object> result = (Map<String, Object>) returnData;
			if (result.containsKey("taskinfo")) {
				String taskInfoStr = (String) result.get("taskinfo");
				if (StringUtils.isNotBlank(taskInfoStr)) {
					// 反序列化回TaskInfo对象
					TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
					if (taskInfo.isTaskEnd()) { // 任务结束
						String data = taskInfo.getData();
						JSONObject dataObj = JSON.parseObject(data);
						Integer successed = dataObj.getInteger("success");
						Integer failed = dataObj.getInteger("failed");
						String tip = String.format(ResManager.loadKDString("数据已初始化完成。成功：%1$s，失败：%2$s。",
								"WorkflowBpmnModelPropertyPlugin_21", "bos-wf-formplugin"), successed, failed);
						this.getView().showMessage(tip);
					}
				}
			}
		}
	}

    /**
     * Fills in the present-assignee text of history tasks created within the last step days whose
     * text is still a single space. For each process instance found, getPresentAssigen builds the
     * text. One batch updates the main table by process instance; further batches update the
     * per-locale table by task id. A blank step shows a tip and stops.
     */
    private void updateHitaskPresentAssigen() {
        if (StringUtils.isBlank(this.getModel().getValue("step"))) {
            this.getView().showTipNotification("step's value is null");
            return;
        }
        int step = (int)this.getModel().getValue("step");
        int batchSize = 500;
        // step is in days, and the final 1000L makes the product a long: step 7 gives
        // 7*24*3600*1000 = 604,800,000 ms back from now.
        Date startDate = new Date(System.currentTimeMillis() - step * 24 * 3600 * 1000L);
        Date endDate = new Date();
        Map<Long, List<Long>> procIdRelatedHiTaskIds = getProcIdRelatedHiTaskIdList(startDate, endDate);
        Set<Long> procInstIds = procIdRelatedHiTaskIds.keySet();
        Map<String, List<Object[]>> langParamList = new HashMap<>(procInstIds.size());
        List<Object[]> hitaskParamsList = new ArrayList<>(procInstIds.size());
        for (Long procInstId : procInstIds) {
            ILocaleString presentAssigen = getPresentAssigen(procInstId);
            // When no text can be built, the running instance's current activity name is used, or
            // a single space if the instance is gone. The text is cut to 2000 characters before
            // the update.
            if (WfUtils.isEmpty(presentAssigen)) {
                String localName = " ";
                ExecutionEntity processInstance = getRuntimeService().getProcessInstance(procInstId);
                if (processInstance != null) {
                    localName = processInstance.getActivityName().getLocaleValue();
                }
                hitaskParamsList.add(new Object[] {StringUtils.substring(localName, 0, 2000), procInstId});
            } else {
                hitaskParamsList
                    .add(new Object[] {StringUtils.substring(presentAssigen.getLocaleValue(), 0, 2000), procInstId});
            }
            getGLparamList(procInstId, presentAssigen, langParamList, procIdRelatedHiTaskIds);
        }
        // Every history task of a process instance gets the same main-table text, because the
        // update matches on fprocinstid.
        String hitaskSql = "update t_wf_hitaskinst set fpresentassignee = ? where fprocinstid = ?";
        WfUtils.executeBatch(hitaskSql, hitaskParamsList, batchSize);
        String hitaskGLSql = "update t_wf_hitaskinst_l  set fpresentassignee = ? where fid = ? and flocaleid = ?";
        for (Entry<String, List<Object[]>> entry : langParamList.entrySet()) {
            WfUtils.executeBatch(hitaskGLSql, entry.getValue(), batchSize);
        }
    }
    
    /**
     * Does the same as updateHitaskPresentAssigen for root active executions with a blank present
     * assignee in the step-day window. Main-table rows are matched by process instance; per-locale
     * rows are keyed by the execution id from the query's "id" alias. Batches hold 500 rows.
     */
    private void updateExecutionPresentAssigen() {
        if (StringUtils.isBlank(this.getModel().getValue("step"))) {
            this.getView().showTipNotification("step's value is null");
            return;
        }
        int step = (int)this.getModel().getValue("step");
        int batchSize = 500;
        Date startDate = new Date(System.currentTimeMillis() - step * 24 * 3600 * 1000L);
        Date endDate = new Date();
        DynamicObjectCollection executions = getExecutionNeedUpdatePresentAssigen(startDate, endDate);
        Map<String, List<Object[]>> langParamList = new HashMap<>(executions.size());
        List<Object[]> executionParamsList = new ArrayList<>(executions.size());
        for (int i = 0; i < executions.size(); i++) {
            DynamicObject dynamicObject = executions.get(i);
            ILocaleString presentAssigen = getPresentAssigen(dynamicObject.getLong(PROCINSTID_FIELD));

            if (WfUtils.isEmpty(presentAssigen)) {
                String localName = " ";
                ExecutionEntity processInstance =
                    getRuntimeService().getProcessInstance(dynamicObject.getLong(PROCINSTID_FIELD));
                if (processInstance != null) {
                    localName = processInstance.getActivityName().getLocaleValue();
                }
                executionParamsList.add(new Object[] {StringUtils.substring(localName, 0, 2000),
                    dynamicObject.getLong(PROCINSTID_FIELD)});
            } else {
                executionParamsList
                    .add(new Object[] {StringUtils.substring(presentAssigen.getLocaleValue(), 0, 2000),
                        dynamicObject.getLong(PROCINSTID_FIELD)});
            }
            
            // Builds one per-locale row [text, execution id, locale] for each locale with a
            // non-blank value, grouped by locale.
            for(Map.Entry<String, String> entry : presentAssigen.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                if(StringUtils.isNotBlank(value)){
                    List<Object[]> paramList = null;
                    if(langParamList.get(key) != null){
                        paramList = langParamList.get(key);
                    }else{
                        paramList = new ArrayList<>();
                    }
                    paramList.add(new Object[] {StringUtils.substring(value, 0, 2000),
                            dynamicObject.getLong("id"),key});
                    langParamList.put(key, paramList);
                }
            }
        }
        String executionSql = "update t_wf_execution set fpresentassignee = ? where fprocinstid = ?";
        WfUtils.executeBatch(executionSql, executionParamsList, batchSize);
        String executionGLSql = "update t_wf_execution_l  set fpresentassignee = ? where fid = ? and flocaleid = ?";
        for (Entry<String, List<Object[]>> entry : langParamList.entrySet()) {
            WfUtils.executeBatch(executionGLSql, entry.getValue(), batchSize);
        }
    }

    /**
     * Adds rows to langParamList, grouped by locale key: one row [text, history task id, locale]
     * for each history task of the process, for each locale with a non-blank value. A process with
     * tasks 11 and 12 and values for two locales adds two rows under each locale key.
     */
    private void getGLparamList(Long procinstId, ILocaleString presentAssigen,
        Map<String, List<Object[]>> langParamList, Map<Long, List<Long>> procIdRelatedHiTaskIds) {
        for (Map.Entry<String, String> entry : presentAssigen.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (StringUtils.isNotBlank(value)) {
                List<Long> hitaskList = procIdRelatedHiTaskIds.get(procinstId);
                if(hitaskList.isEmpty()){
                    continue;
                }
                for(int i = 0; i < hitaskList.size(); i++){
                    List<Object> objList = new ArrayList<>();
                    List<Object[]> paramList = null;
                    if (langParamList.get(key) != null) {
                        paramList = langParamList.get(key);
                    } else {
                        paramList = new ArrayList<>();
                    }
                    objList.add(StringUtils.substring(value, 0, 2000));
                    objList.add(hitaskList.get(i));
                    objList.add(key);
                    paramList.add(objList.toArray());
                    langParamList.put(key, paramList);
                }
            }
        }
    }

    /**
     * Maps each process instance id to the ids of its history tasks whose present assignee is the
     * single-space placeholder. The end date is bound first and the start date second, matching "<
     * ? and > ?", so both bounds are exclusive. Rows with process instance 0 are left out.
     */
    private Map<Long, List<Long>> getProcIdRelatedHiTaskIdList(Date startDate, Date endDate) {
        String sql =
            "select fid,fprocinstid from t_wf_hitaskinst where fcreatedate < ? and fcreatedate > ? and fprocinstid != 0 and fpresentassignee = ' '";
        Map<Long, List<Long>> procIdRelatedHiTaskIds = new HashMap<>();
        try (DataSet ds = DB.queryDataSet("WorkflowBpmnModelPropertyPlugin", DBRoute.workflow, sql, new Object[] {endDate, startDate})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                Long procinstId = row.getLong("fprocinstid");
                List<Long> hitaskIds = null;
                if (procIdRelatedHiTaskIds.get(procinstId) != null) {
                    hitaskIds = procIdRelatedHiTaskIds.get(procinstId);
                } else {
                    hitaskIds = new ArrayList<>();
                }
                hitaskIds.add(row.getLong("fid"));
                procIdRelatedHiTaskIds.put(procinstId, hitaskIds);
            }
        }
        return procIdRelatedHiTaskIds;
    }

    /**
     * Builds the present-assignee text of one process from its history activities that have no end
     * time yet. A task activity gives its activity name joined by "／" with the names of its
     * assignees, which are joined by "，". The task type that BpmnModelUtil.instanceofYunzhijiaTask
     * accepts gives one entry per parent task, with later siblings joined into the first. A
     * non-task activity gives just its name. Entries are joined with "；"; with no open activity,
     * the name of the activity with the highest step is returned.
     */
    private ILocaleString getPresentAssigen(Long procInstId) {
        Map<Long, Integer> yunzhijiaTasks = new HashMap<>();
        List<ILocaleString> currentAssigenList = new ArrayList<>();
        List<HistoricActivityInstanceEntity> hiactinsts = getHistoryService()
            .getHistoricActivityByProcessInstanceId(procInstId);
        HistoricActivityInstanceEntity lastHiactinst = null;
        Map<String, String> flowElementIds = new HashMap<>();
        for (int i=0 ; i< hiactinsts.size(); i++) {
            HistoricActivityInstanceEntity hiactinst = hiactinsts.get(i);
            if(lastHiactinst == null) {
                lastHiactinst = hiactinst;
            }
            // Tracks the activity with the highest step; on a tie the earlier one stays.
            if(lastHiactinst.getStep() < hiactinst.getStep()) {
                lastHiactinst = hiactinst;
            }
            if (!StringUtils.isNotBlank(hiactinst.getEndTime())) {
                BpmnModel bpmnModel = getRepositoryService().getBpmnModel(hiactinst.getProcessDefinitionId(), hiactinst.getProcessInstanceId());
                if (bpmnModel != null) {
                    FlowElement flowElement = bpmnModel.getFlowElement(hiactinst.getActivityId());
                    
                    // Open activities are de-duplicated by flow element id, except for that task
                    // type, whose several open instances are merged below. An element missing from
                    // the model, or a missing model, skips the activity.
                    if (flowElement == null || (!BpmnModelUtil.instanceofYunzhijiaTask(flowElement.getType())
                        && flowElementIds.containsKey(flowElement.getId()))) {
                        continue;
                    }
                    flowElementIds.put(flowElement.getId(), flowElement.getId());
                } else {
                    continue;
                }
                ILocaleString assigen = new LocaleString();
                String activityType = hiactinst.getActivityType();
                // Only identity links without a trust name count. The name comes from the
                // formatter when the display setting is on, and from the plain user name
                // otherwise.
                if (StringUtils.isNotBlank(hiactinst.getTaskId()) && ("UserTask".equals(activityType)
                    || "AuditTask".equals(activityType) || "YunzhijiaTask".equals(activityType))) {
                    List<IdentityLinkEntity> identityLinks = getRuntimeService()
                        .getIdentityLinksByTaskId(hiactinst.getTaskId());
                    for (int j = 0; j < identityLinks.size(); j++) {
                        IdentityLinkEntity identityLinkEntity = identityLinks.get(j);
                        if (WfUtils.isEmpty(identityLinkEntity.getTrustName())) {
                            ILocaleString userName;
                            if (WfConfigurationUtil.isDisplaySetting()) {
                                userName = identityLinkEntity.getUserNameFormatter();
                            } else {
                                userName = identityLinkEntity.getUserName();
                            }
                            if (WfUtils.isEmpty(assigen)) {
                                assigen = userName;
                            } else {
                                WfMultiLangUtils.jointILocaleString(assigen, userName, "，");
                            }
                        }
                    }
                    if(BpmnModelUtil.instanceofYunzhijiaTask(activityType)) {
                        // yunzhijiaTasks maps a parent task id to the index of its entry in
                        // currentAssigenList. The first such task under a parent records its
                        // index; later ones are joined into that entry and add nothing new to the
                        // list.
                        if(!StringUtils.isBlank(yunzhijiaTasks.get(hiactinst.getParentTaskId()))){
                            assigen = WfMultiLangUtils.jointILocaleString(currentAssigenList.get(yunzhijiaTasks.get(hiactinst.getParentTaskId())), assigen, "，");
                            currentAssigenList.set(yunzhijiaTasks.get(hiactinst.getParentTaskId()), assigen);
                            continue;
                        }else {
                            yunzhijiaTasks.put(hiactinst.getParentTaskId(), currentAssigenList.size());
                            assigen = WfMultiLangUtils.jointILocaleString(hiactinst.getActivityName(), assigen, "／");
                        }
                    }else {
                        assigen = WfMultiLangUtils.jointILocaleString(hiactinst.getActivityName(), assigen, "／");
                    }
                    currentAssigenList.add(assigen);
                } else {
                    currentAssigenList.add(hiactinst.getActivityName());
                }
            }
        }
        ILocaleString currentAssigen = new LocaleString();
        if (currentAssigenList.isEmpty() && lastHiactinst != null) {
            currentAssigen = lastHiactinst.getActivityName();
        } else {
            for (int i = 0; i < currentAssigenList.size(); i++) {
                if (WfUtils.isEmpty(currentAssigen)) {
                    currentAssigen = currentAssigenList.get(i);
                } else {
                    currentAssigen = WfMultiLangUtils.jointILocaleString(currentAssigen, currentAssigenList.get(i),
                        "；");
                }
            }
        }
        return currentAssigen;
    }

    /**
     * Clears the result field, then looks up the entity with the fieldid value as its primary key.
     * If found, writes "Operation succeeded!" followed by the entity's toString; if not found, the
     * result stays empty. A non-numeric fieldid throws NumberFormatException.
     */
    private void checkMateData() {
        this.getModel().setValue(RESULT, null);
        Long fieldId = Long.valueOf((String) this.getModel().getValue(FIELDID));
        String entitynNumber = (String) this.getModel().getValue(ENTITYNUMBER);
        Object ret = getRepositoryService().findEntityById(fieldId, entitynNumber);
        if (ret != null) {
            this.getModel().setValue(RESULT, "Operation succeeded!   " + ret.toString());
        }
    }

    /**
     * 查询需要更新当前审批人的执行对象
     * 
     * @return
     */
    private DynamicObjectCollection getExecutionNeedUpdatePresentAssigen(Date startDate, Date endDate) {
        // Selects root executions (no parent, no super execution, active) created inside the
        // window whose present assignee is a single space. The aliases id and procinstid are the
        // keys updateExecutionPresentAssigen reads.
        String sql =
            "select fid id,fprocinstid procinstid from t_wf_execution WHERE FPARENTID = 0 AND FSUPEREXEC = 0 AND FISACTIVE = '1' AND fcreatedate < ? and fcreatedate > ? and fpresentassignee = ' '";
        try (DataSet ds = DB.queryDataSet("WorkflowBpmnModelPropertyPlugin", DBRoute.workflow, sql, new Object[] {endDate, startDate})) {
            return ORM.create().toPlainDynamicObjectCollection(ds);
        }
    }

    /**
     * Check and repaire preconditions and planning. Mainly about missed asynchronous and
     * timing jobs.
     */
    private void checkAndRepairePlans() {
        // Inserts on the basedata route whatever scheduler rows for the two asynchronous job
        // pick-up tasks are missing: the job rows, task definitions and schedules, each with a
        // zh_CN name row. Each insert is guarded by existPlan on the same key, so a rerun only
        // fills gaps. The fixed ids tie the rows together: each job's ftaskdefineid is a task
        // definition fid, each schedule's fjobid is a job fid, and name rows reuse their parent's
        // id.
        String job1 = ResManager.loadKDString("异步消息定时捡漏作业", "WorkflowBpmnModelPropertyPlugin_23", "bos-wf-unittest",
            new Object[0]);
        String job2 = ResManager.loadKDString("异步消息过期查询作业", "WorkflowBpmnModelPropertyPlugin_24", "bos-wf-unittest",
            new Object[0]);
        String plan1 = ResManager.loadKDString("异步消息定时捡漏计划", "WorkflowBpmnModelPropertyPlugin_25", "bos-wf-unittest",
            new Object[0]);
        String plan2 = ResManager.loadKDString("异步消息过期查询计划", "WorkflowBpmnModelPropertyPlugin_26", "bos-wf-unittest",
            new Object[0]);
        String insertSql1 =
            "insert into t_sch_job (fid,fjobtype,ftaskclassname,frunbyuserid,fnumber,ftaskdefineid,fstatus,frunbylang) values (?,?,?,?,?,?,?,?);";
        if (!existPlan("t_sch_job", "fid", "WFACQUIREASYCJOBTASK")) {
            DB.execute(DBRoute.basedata, insertSql1,
                new Object[] {"WFACQUIREASYCJOBTASK", "BIZ",
                    "kd.bos.workflow.engine.impl.asyncexecutor.schedule.AcquireAsyncJobsDueTask", 1,
                    "WF_ACQUIREASYCJOBTASK_SKDJ_S", "/CYZB3NBP0ZJ", "1", "zh_CN"});
        }
        if (!existPlan("t_sch_job", "fid", "WFACQUIRETIMERJOBTASK")) {
            DB.execute(DBRoute.basedata, insertSql1,
                new Object[] {"WFACQUIRETIMERJOBTASK", "BIZ",
                    "kd.bos.workflow.engine.impl.asyncexecutor.schedule.AcquireTimerJobsTask", 1,
                    "WF_ACQUIRETIMERJOBTASK_SKDJ_S", "/CYZB3OCKMRG", "1", "zh_CN"});
        }
        String insertSql2 = "insert into t_sch_job_l (fpkid,fid,flocaleid,fname) values (?,?,?,?);";
        if (!existPlan("t_sch_job_l", "fid", "WFACQUIREASYCJOBTASK")) {
            DB.execute(DBRoute.basedata, insertSql2,
                new Object[] {"12O/ADU=MFTR", "WFACQUIREASYCJOBTASK", "zh_CN", job1});
        }
        if (!existPlan("t_sch_job_l", "fid", "WFACQUIRETIMERJOBTASK")) {
            DB.execute(DBRoute.basedata, insertSql2,
                new Object[] {"12O/ADVAHOP=", "WFACQUIRETIMERJOBTASK", "zh_CN", job2});
        }
        String insertSql3 = "insert into T_SCH_TASKDEFINE (fid,fclassname,fnumber,fappid) values (?,?,?,?);";
        if (!existPlan("T_SCH_TASKDEFINE", "fnumber", "AcquireAsyncJobsDueTask")) {
            DB.execute(DBRoute.basedata, insertSql3,
                new Object[] {"/CYZB3NBP0ZJ",
                    "kd.bos.workflow.engine.impl.asyncexecutor.schedule.AcquireAsyncJobsDueTask",
                    "AcquireAsyncJobsDueTask", "wf"});
        }
        if (!existPlan("T_SCH_TASKDEFINE", "fnumber", "AcquireTimerJobsTask")) {
            DB.execute(DBRoute.basedata, insertSql3,
                new Object[] {"/CYZB3OCKMRG",
                    "kd.bos.workflow.engine.impl.asyncexecutor.schedule.AcquireTimerJobsTask",
                    "AcquireTimerJobsTask", "wf"});
        }
        String insertSql4 = "insert into T_SCH_TASKDEFINE_l (fpkid,fid,flocaleid,fname) values (?,?,?,?);";
        if (!existPlan("T_SCH_TASKDEFINE_l", "fid", "/CYZB3NBP0ZJ")) {
            DB.execute(DBRoute.basedata, insertSql4, new Object[] {"114LAEH//2N5", "/CYZB3NBP0ZJ", "zh_CN", job1});
        }
        if (!existPlan("T_SCH_TASKDEFINE_l", "fid", "/CYZB3OCKMRG")) {
            DB.execute(DBRoute.basedata, insertSql4, new Object[] {"114LAEH//2N4", "/CYZB3OCKMRG", "zh_CN", job2});
        }
        String insertSql5 =
            "insert into T_SCH_SCHEDULE (fid,fjobid,fstarttime,fendtime,fplan,fnumber,fstatus,fcyclenum,frepeatmode,fhost,fbydayorweek,fdesc) values (?,?,?,?,?,?,?,?,?,?,?,?);";
        java.sql.Date scheduleStart = java.sql.Date.valueOf("2018-08-08");
        java.sql.Date scheduleEnd = java.sql.Date.valueOf("2099-12-30");
        // The two schedules fire by cron every 8 minutes and every 3 minutes; fcyclenum 8 and 3
        // with repeat mode "mi" describe the same intervals.
        if (!existPlan("T_SCH_SCHEDULE", "fid", "338737962319632384")) {
            DB.execute(DBRoute.basedata, insertSql5,
                new Object[] {"338737962319632384", "WFACQUIREASYCJOBTASK", scheduleStart, scheduleEnd, "0 0/8 * * * ?",
                    "WF_ACQUIREASYCJOBTASK_SKDP_S", "1", 8, "mi", "172.19.148.44", "d", ResManager.loadKDString(
                        "事件将每8分钟重复", "WorkflowBpmnModelPropertyPlugin_41", "bos-wf-unittest", new Object[0])});
        }
        if (!existPlan("T_SCH_SCHEDULE", "fid", "338776277118906368")) {
            DB.execute(DBRoute.basedata, insertSql5,
                new Object[] {"338776277118906368", "WFACQUIRETIMERJOBTASK", scheduleStart, scheduleEnd, "0 0/3 * * * ?",
                    "WF_ACQUIRETIMERJOBTASK_SKDP_S", "1", 3, "mi", "172.19.148.44", "d", ResManager.loadKDString(
                        "事件将每3分钟重复", "WorkflowBpmnModelPropertyPlugin_42", "bos-wf-unittest", new Object[0])});
        }
        String insertSql6 = "insert into T_SCH_SCHEDULE_l (fpkid,fid,flocaleid,fname) values (?,?,?,?);";
        if (!existPlan("T_SCH_SCHEDULE_l", "fid", "338737962319632384")) {
            DB.execute(DBRoute.basedata, insertSql6,
                new Object[] {"338737966891425792", "338737962319632384", "zh_CN", plan1});
        }
        if (!existPlan("T_SCH_SCHEDULE_l", "fid", "338776277118906368")) {
            DB.execute(DBRoute.basedata, insertSql6,
                new Object[] {"340922665885763584", "338776277118906368", "zh_CN", plan2});
        }
        this.getView().showSuccessNotification("OK");
    }

    /**
     * plan whether exist.
     * 
     * @param tableName
     * @param field
     * @param value
     * @return
     */
    private boolean existPlan(String tableName, String field, String value) {
        // Table and column names are concatenated into the SQL and only the value is bound, so
        // callers pass fixed names. Any matching row means true; a null DataSet counts as not
        // existing.
        StringBuilder sb = new StringBuilder();
        sb.append("select 1 from ").append(tableName).append(" where ").append(field).append(" = ?");
        Object[] params = {value};
        try(DataSet ds = DB.queryDataSet("existPlanInfo", DBRoute.basedata, sb.toString(), params)){
			return (null == ds) ? false : !ds.isEmpty();	
        }
    }
    
	/**
	 * Puts the business identifier into approval records whose identifier is still blank. The grid
	 * may hold 1 to 50 rows of bizidentifykey and actnumber, and the process number must be filled
	 * in. Activity ids are built per business key, and one update per key writes the key onto
	 * matching records. The result is recorded in the operation log and shown as a success or
	 * mixed tip.
	 */
	public void repairHicomment() {
		DynamicObjectCollection repairentryentity = this.getModel().getEntryEntity("repairentryentity");
		if(repairentryentity == null || repairentryentity.size() == 0) {
			this.getView().showErrorNotification(ResManager.loadKDString("操作失败，待修复的数据为空，请检查数据", 
					"WorkflowBpmnModelPropertyPlugin_38", 
					"bos-wf-formplugin"));
			return;
		}else if(repairentryentity.size() > MAX_REPAIR_COUNT) {
			this.getView().showErrorNotification(String
					.format(ResManager.loadKDString("操作失败，一次最多操作%s条数据", 
							"WorkflowBpmnModelPropertyPlugin_28", 
							"bos-wf-formplugin"),MAX_REPAIR_COUNT));
			return;
		}
		Object procNumber = this.getModel().getValue("procnumber");
		if(StringUtils.isBlank(procNumber)) {
			this.getView().showErrorNotification(ResManager.loadKDString("操作失败，待修复的流程编码为空，请检查数据", 
					"WorkflowBpmnModelPropertyPlugin_34", 
					"bos-wf-formplugin"));
			return;
		}
		Map<String,List<Object>> actIdMap = new HashMap<>(16);
		Map<String, List<String>> numberMap = new HashMap<>(16);
		// Rows missing either value are skipped. The rest are grouped by business key, keeping the
		// built activity ids and the raw node numbers in two parallel maps.
		for(DynamicObject dynObject : repairentryentity) {
			String bizIdentifyKey = dynObject.getString("bizidentifykey");
			String actNumber = dynObject.getString("actnumber");
			if(StringUtils.isEmpty(bizIdentifyKey) || 
					StringUtils.isEmpty(actNumber)) {
				continue;
			}
			List<Object> actIdList=actIdMap.get(bizIdentifyKey);
			if(actIdList==null || actIdList.size() == 0) {
				actIdList = new ArrayList<>(10);
			}
			List<String> actNumberList = numberMap.get(bizIdentifyKey);
			if(actNumberList == null || actNumberList.size() == 0) {
				actNumberList = new ArrayList<>(10);
			}
			StringBuilder actId = new StringBuilder();
			// The activity id joins the process number and the node number with an underscore:
			// "Proc_1" and "Audit2" give "Proc_1_Audit2".
			actId.append(procNumber).append("_").append(actNumber);
			actIdList.add(actId.toString());
			actIdMap.put(bizIdentifyKey, actIdList);
			actNumberList.add(actNumber);
			numberMap.put(bizIdentifyKey, actNumberList);
		}
		List<String> success = new ArrayList<>(10);
		List<String> error = new ArrayList<>(10);
		for (Entry<String, List<Object>> entry : actIdMap.entrySet()) {
			String bizIdentifyKey = entry.getKey();//待修复的业务标识
			List<Object> actIdList=entry.getValue();//待修复的acid
			SqlBuilder sqlBuilder = new SqlBuilder();
			// Only records whose fbizidentifykey is the single-space placeholder are changed, so
			// records that already carry a key are left as they are.
			sqlBuilder.append("update t_wf_hicomment set", new Object[0])
			.append("fbizidentifykey = ?", new Object[] {bizIdentifyKey})
			.append("where fbizidentifykey = ' ' and ", new Object[0])
			.appendIn("factivityid", actIdList);
			// The boolean from DB.execute alone decides whether the key goes into the success list
			// or the error list.
			boolean execute = DB.execute(DBRoute.workflow, sqlBuilder);
			if(execute) {
				success.add(bizIdentifyKey);
				logger.info(String.format("修复审批记录执行成功,流程编码:%1$s,业务标识:%2$s,节点编码:%3$s",procNumber,bizIdentifyKey,String.join(",",numberMap.get(bizIdentifyKey))));
			}else {
				error.add(bizIdentifyKey);
				logger.info(String.format("修复审批记录执行失败,流程编码:%1$s,业务标识:%2$s,节点编码:%3$s",procNumber,bizIdentifyKey,String.join(",",numberMap.get(bizIdentifyKey))));
			}
		}
		String bizidentifykeyStr = ResManager.loadKDString("业务标识", "WorkflowBpmnModelPropertyPlugin_36", "bos-wf-formplugin");
		String acidStr = ResManager.loadKDString("节点id", "WorkflowBpmnModelPropertyPlugin_37", "bos-wf-formplugin");
		StringBuilder successLog = new StringBuilder();
		for(String bizIdentifyKey : success) {
			successLog.append("\n").append(bizidentifykeyStr).append(":")
			.append(bizIdentifyKey).append(acidStr).append(":").append(String.join(",",numberMap.get(bizIdentifyKey)));
		}
		String successTips = "";
		String errorTips = "";
		// The operation log entry is written only when at least one key succeeded, with the
		// process number and a per-key list of node numbers.
		if(success.size() > 0) {
			// 根据流程编号，记录成功数据
			 WfUtils.addOpLog("wf_hicomment", "updateBizIdentifyKey",
	                    new MultiLangEnumBridge("修复历史审批记录的业务标识", "WorkflowBpmnModelPropertyPlugin_32","bos-wf-formplugin"),
	                    new MultiLangEnumBridge("流程编码:%1$s成功数据:%2$s", "WorkflowBpmnModelPropertyPlugin_33","bos-wf-formplugin"), 
	                    new Object[]{procNumber,successLog});
			successTips = String.format(ResManager.loadKDString("业务标识为%s的数据操作成功。", 
					"WorkflowBpmnModelPropertyPlugin_39", 
					"bos-wf-formplugin"),String.join(",",success));
		}
		if(error.size() > 0) {
			errorTips = String.format(ResManager.loadKDString("业务标识为%s的数据操作失败，已有业务标识的审批记录不允许修复", 
					"WorkflowBpmnModelPropertyPlugin_35", 
					"bos-wf-formplugin"),String.join(",",error));
			// If any key failed, one tip shows the success text followed by the failure text;
			// otherwise a plain success notice is shown.
			this.getView().showTipNotification(successTips+errorTips);
		}else {
			this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", 
					"WorkflowBpmnModelPropertyPlugin_30", 
					"bos-wf-formplugin"));
		}
	}
	
	/**
	 * Dispatches a one-time business job that runs WorkflowHisDataCleaner on the two variable
	 * forms listed in formId, with a timeout of 10000 and concurrent runs allowed. The task id
	 * returned by JobClient.dispatch is shown in an OK-only confirm box.
	 */
	private void createDataCleanerOnceJob() {
		Map<String, Object> jobParams = new HashMap<>();
        jobParams.put("formId", new String[] { "wf_variableinstance", "wf_hivarinst"});
		JobInfo jobInfo = new JobInfo();
		jobInfo.setNumber("wf_WorkflowHisDataCleaner_SKDJ_S");
		jobInfo.setScheduleId("wf_WorkflowHisDataCleaner_SKDJ_S");
		jobInfo.setTimeout(10000);
		jobInfo.setJobType(JobType.BIZ);
		jobInfo.setParams(jobParams);
		jobInfo.setAppId("wf");
		jobInfo.setTaskClassname("kd.bos.workflow.engine.impl.clean.cleaner.WorkflowHisDataCleaner");
		jobInfo.setRunConcurrently(true);
		String taskId = JobClient.dispatch(jobInfo);
		this.getView()
				.showConfirm(String.format(
						ResManager.loadKDString("创建一次性调度任务成功，任务id为：%1$s", "WorkflowBpmnModelPropertyPlugin_40",
								"bos-wf-formplugin", new Object[0]),
						taskId), MessageBoxOptions.OK);
	}
	
	/**
	 * Treats ids first as a model id and then as a process definition id, and takes the first
	 * match that has a resource id. It loads that resource, strips doubled backslashes from every
	 * showtext in its graph JSON and saves it back. The resource is saved even when its data is
	 * empty, leaving the data as it was. choiceid is only logged.
	 */
	private void cleanShowText(String id, String choiceid) {
		if (!StringUtils.isNumeric(id)) {
			this.getView().showTipNotification("id is not number");
			return;
		}
		log.info(String.format("id=%s,choiceid=%s", id, choiceid));
		Long pkId = Long.valueOf(id);
		String modelType = null;
		Long resourceId = null;
		ModelEntity model = (ModelEntity) getRepositoryService().findEntityById(pkId, "wf_model", "type,bpmnxmlid");
		if (model != null && model.getBPMNXMLID() != null) {
			modelType = model.getType();
			resourceId = model.getBPMNXMLID();
		} else {
			ProcessDefinitionEntity procDef = (ProcessDefinitionEntity) getRepositoryService().findEntityById(pkId,
					"wf_processdefinition", "type,resourceid");
			if (procDef != null && procDef.getResourceId() != null) {
				modelType = procDef.getType();
				resourceId = procDef.getResourceId();
			}
		}
		if (resourceId == null) {
			this.getView().showTipNotification("model or procdef not found, id=" + id);
			return;
		}
		ResourceEntity resourceById = getRepositoryService().getResourceById(resourceId);
		if (resourceById == null) {
			this.getView().showTipNotification("resource not found, resourceId=" + resourceId);
			return;
		}
		if (WfUtils.isNotEmpty(resourceById.getData())) {
			GraphModel graphModel = new GraphModel(modelType, resourceById.getData());
			clearGraphModelShowText(graphModel);
			resourceById.setData(graphModel.getBpmnModelJson());
		}
		getRepositoryService().saveOrUpdateEntity(resourceById);
		this.getView().showSuccessNotification("showText finish，resource ID：" + resourceId);
	}
	
	/**
	 * A null model is ignored; otherwise the walk starts at the root cell.
	 */
	private void clearGraphModelShowText(GraphModel graphModel) {
		if (graphModel == null) {
			return;
		}
		clearCellShowTextDeeply(graphModel.getRootCell());
	}
	
	/**
	 * Cleans the cell's properties and label, then recurses into each child shape, so the whole
	 * cell tree is visited.
	 */
	private void clearCellShowTextDeeply(GraphCell cell) {
		if (cell == null) {
			return;
		}
		clearShowTextDeeply(cell.getProperties());
		clearShowTextDeeply(cell.getLabel());
		List<GraphCell> children = cell.getChildShapes();
		if (children != null) {
			for (GraphCell child : children) {
				clearCellShowTextDeeply(child);
			}
		}
	}
	
	/**
	 * Walks nested maps and lists. Any map entry whose key is "showtext", in any case, is replaced
	 * in place through entry.setValue; other values are searched further. Values that are neither
	 * maps nor lists are left alone.
	 */
	@SuppressWarnings("unchecked")
	private void clearShowTextDeeply(Object node) {
		if (node instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) node;
			for (Entry<String, Object> entry : map.entrySet()) {
				if ("showtext".equalsIgnoreCase(entry.getKey())) {
					entry.setValue(clearShowTextValue(entry.getValue()));
				} else {
					clearShowTextDeeply(entry.getValue());
				}
			}
		} else if (node instanceof List) {
			for (Object item : (List<Object>) node) {
				clearShowTextDeeply(item);
			}
		}
	}
	
	/**
	 * A per-language map is cleaned value by value and the same map is returned. A single value is
	 * cleaned into a String.
	 */
	@SuppressWarnings("unchecked")
	private Object clearShowTextValue(Object value) {
		if (value instanceof Map) {
			Map<String, Object> langMap = (Map<String, Object>) value;
			for (Entry<String, Object> entry : langMap.entrySet()) {
				entry.setValue(removeBackslash(entry.getValue()));
			}
			return langMap;
		}
		return removeBackslash(value);
	}
	
	/**
	 * Null becomes "". Every run of two backslash characters is removed, so a\\b becomes ab, while
	 * a single backslash stays.
	 */
	private String removeBackslash(Object value) {
		if (value == null) {
			return "";
		}
		return value.toString().replace("\\\\", "");
	}
}
