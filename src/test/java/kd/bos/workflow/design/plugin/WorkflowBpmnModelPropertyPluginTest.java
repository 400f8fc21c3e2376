/*
 * Drives the WorkflowBpmnModelPropertyPlugin maintenance form through its buttons and checks the
 * effect of each button on the database, the workflow caches, the dispatched jobs and the messages
 * shown. Every test starts from open(), which resets shared state and seeds two process models,
 * their definitions, one running execution and one scheme, so tests can refer to them by fixed
 * ids. Helpers set form fields and then click, read the last shown message, run SQL on the
 * workflow route and read the first column of a query. Messages are compared as "kind: text"
 * strings.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.deploy.ProcessDefinitionCache;

class WorkflowBpmnModelPropertyPluginTest {

    /**
     * A linear model that goes start to audit to end. The audit node's bizIdentifyKey bk1 feeds
     * the comment-repair tests, and its backslash-laden showtext feeds the showtext-cleaning test.
     * Single quotes are swapped for double quotes by open() before the model is stored.
     */
    static final String MODEL = "{'id':'proc','type':'Process','properties':{'number':'p1','name':'Leave'},'childShapes':["
            + "{'id':'start','type':'StartSignalEvent','properties':{'number':'start'}},"
            + "{'id':'audit','type':'AuditTask','properties':{'number':'audit','name':'Approve','bizIdentifyKey':'bk1',"
            + "'showtext':'a\\\\\\\\b'}},{'id':'end','type':'EndNoneEvent','properties':{'number':'end'}},"
            + "{'id':'f1','type':'SequenceFlow','source':'start','target':'audit'},"
            + "{'id':'f2','type':'SequenceFlow','source':'audit','target':'end'}]}";
    /**
     * A fork gateway splits to UserTasks a and b, which join again; this is the only seeded model
     * with a fork/join pair.
     */
    static final String FORK = "{'id':'proc','type':'Process','properties':{'number':'p2'},'childShapes':["
            + "{'id':'fork','type':'ParallelGateway'},{'id':'a','type':'UserTask'},{'id':'b','type':'UserTask'},"
            + "{'id':'join','type':'ParallelGateway'},{'id':'f1','type':'SequenceFlow','source':'fork','target':'a'},"
            + "{'id':'f2','type':'SequenceFlow','source':'fork','target':'b'},"
            + "{'id':'f3','type':'SequenceFlow','source':'a','target':'join'},"
            + "{'id':'f4','type':'SequenceFlow','source':'b','target':'join'}]}";

    /**
     * Rebuilt before every test by open(), so no control state leaks between tests.
     */
    FormView view;
    TreeView tree;

    @BeforeEach
    void open() {
        StandInDatabase.reset();
        ProcessEngines.reset();
        view = new FormView();
        view.addPlugin(new WorkflowBpmnModelPropertyPlugin());
        tree = view.getControl("treeviewap");
        // Resource 1 holds MODEL and resource 5 holds FORK, and definitions 2 and 6 point at them.
        // Execution 3 runs definition 2 for bill 8, created a day ago, and scheme 4 belongs to
        // definition 2. As a result, scheme 4, resource 1, instance 3 and definition 2 all lead to
        // MODEL.
        sql("insert into t_wf_resource (fid, fdata) values (1, ?), (5, ?)", MODEL.replace('\'', '"'),
                FORK.replace('\'', '"'));
        sql("insert into t_wf_procdef (fid, fresourceid) values (2, 1), (6, 5)");
        sql("insert into t_wf_execution (fid, fprocinstid, fprocdefid, fparentid, fsuperexec, fisactive, fbusinesskey,"
                + " fentitynumber, fcreatedate) values (3, 3, 2, 0, 0, '1', '8', 'bill', ?)", daysAgo(1));
        sql("insert into t_wf_dynconfigscheme (fid, fprocdefid) values (4, 2)");
    }

    /**
     * Fields come as name/value pairs and are set in order before the click, so an odd count fails
     * on fields[i + 1]. Values stay on the model, so later clicks in a test reuse the earlier
     * ones.
     */
    void click(String key, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            view.getModel().setValue((String) fields[i], fields[i + 1]);
        }
        view.click(key);
    }

    /**
     * Returns the newest entry of the view's shown messages, and throws if nothing has been shown
     * yet.
     */
    String last() {
        return view.getShown().get(view.getShown().size() - 1);
    }

    static void sql(String sql, Object... params) {
        DB.execute(DBRoute.workflow, sql, params);
    }

    /**
     * Meant for single-column queries: for each row it reads whichever key the row map yields
     * first.
     */
    static List<Object> col(String sql, Object... params) {
        List<Object> values = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", DBRoute.workflow, sql, params)) {
            for (Row row : ds) {
                values.add(row.get(row.toMap().keySet().iterator().next()));
            }
        }
        return values;
    }

    static Date daysAgo(int days) {
        // The long literal keeps days * milliseconds in long arithmetic, so day counts above 24 do
        // not overflow int.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    static ProcessDefinitionCache cache() {
        return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getProcessDefinitionCache();
    }

    /**
     * Flattens a node and its subtree depth-first into "text;" segments, so a test can search for
     * a node's text such as number=p1 anywhere below it.
     */
    String text(TreeNode node) {
        StringBuilder sb = new StringBuilder(node.getText()).append(';');
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> sb.append(text(child)));
        }
        return sb.toString();
    }

    @Test
    void btnconfirmShowsModelTree() {
        // Each kind of id resolves to the same model: scheme 4, resource 1, instance 3 and
        // definition 2.
        String[][] choices = {{"schemeId", "4"}, {"resourceId", "1"}, {"processInstanceId", "3"},
            {"processDefinitionId", "2"}};
        for (String[] choice : choices) {
            // The tree is cleared each round so that node 0 is the tree just built.
            tree.deleteAllNodes();
            click("btnconfirm", "choiceid", choice[0], "ids", choice[1]);
            assertTrue(text(tree.getNodes().get(0)).contains("number=p1;"), choice[0]);
        }
        assertEquals(Boolean.TRUE, view.getVisible().get("flexpaneltree"));
        // With itemid set, the tree shows only the audit node's properties and not the process's
        // properties. The choiceid and ids fields keep the definition-2 values from the last loop
        // round.
        click("btnconfirm", "itemid", "audit");
        String audit = text(tree.getNodes().get(0));
        assertTrue(audit.contains("number=audit;") && !audit.contains("number=p1;"), audit);
        // A non-numeric id yields the error message.
        click("btnconfirm", "ids", "x");
        assertEquals("error: 操作失败，请重新选择对应流程方案ID。", last());
    }

    @Test
    void showforkjoinmodel() {
        // Definition 6 is FORK. Each node field ends with a comma, and the path JSON mentions
        // branch a.
        click("showforkjoinmodel", "choiceid", "processDefinitionId", "ids", "6");
        assertEquals("fork,", view.getModel().getValue("forkNode").toString());
        assertEquals("join,", view.getModel().getValue("joinNode").toString());
        assertTrue(view.getModel().getValue("forkjoinpath").toString().contains("\"a\""));
        assertEquals(Boolean.TRUE, view.getVisible().get("forkjoinpath"));
        // Definition 2 is the linear MODEL, which has no fork/join pair, so a tip is shown
        // instead.
        click("showforkjoinmodel", "ids", "2");
        assertEquals("tip: 拆分汇聚模型为空，请检查流程设计", last());
    }

    @Test
    void btnclearcache() {
        // Loading by scheme and by instance puts two entries in the definition cache, keyed
        // scheme_4 and procinst_3, and clearing removes each one.
        click("btnconfirm", "choiceid", "schemeId", "ids", "4");
        click("btnconfirm", "choiceid", "processInstanceId", "ids", "3");
        assertEquals(2, cache().size());
        click("btnclearcache", "choiceid", "schemeId", "ids", "4");
        click("btnclearcache", "choiceid", "processInstanceId", "ids", "3");
        assertNull(cache().get("scheme_4"));
        assertNull(cache().get("procinst_3"));
        assertEquals("success: SUCCESS!", last());
    }

    @Test
    void fixschemeid() {
        // Ids are split on commas and trimmed. The non-numeric ab is dropped, so the set {12, 34}
        // reaches the engine request as its second argument.
        click("fixschemeid", "ids", " 12, ab ,34");
        assertEquals(Set.of(12L, 34L), ProcessEngines.REQUESTS.get(0)[1]);
        assertEquals("success: 修复成功！", last());
        click("fixschemeid", "ids", "");
        assertEquals("error: 请输入有效流程定义ID。", last());
    }

    @Test
    void btnprocessdelete() {
        // Deletion needs processInstanceId as the choice. Once that is chosen, id 3 from the
        // previous click deletes execution 3.
        click("btnprocessdelete", "choiceid", "schemeId", "ids", "3");
        assertEquals("error: 操作失败，请选择流程实例ID。", last());
        click("btnprocessdelete", "choiceid", "processInstanceId");
        assertTrue(col("select fid from t_wf_execution").isEmpty());
        assertEquals("success: 删除成功！", last());
    }

    @Test
    void fixwithdrawbill() {
        // The executing-job set for entity bill holds 7 and 8, and fixing bill 7 removes only 7.
        // The init time being set shows the message service was touched.
        WfCacheHelper.addSetValues(WfCacheHelper.EXECUTING_JOB + "bill", "7", "8");
        click("fixwithdrawbill", "ids", "7", "cachekey", "bill");
        assertEquals("[8]", WfCacheHelper.getCacheValue(WfCacheHelper.EXECUTING_JOB + "bill"));
        assertNotNull(ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getMessageService()
                .getInitTime());
    }

    @Test
    void repaircomment() {
        // A start date alone gives a tip. The second click keeps the start date and adds the end
        // date, which arrives as the third request argument and is compared within one second.
        click("repaircomment", "startdate", daysAgo(2));
        assertEquals("tip: 请填写开始时间和结束时间。", last());
        click("repaircomment", "enddate", daysAgo(1));
        assertEquals("repairComment", ProcessEngines.REQUESTS.get(0)[0]);
        assertEquals(daysAgo(1).getTime(), ((Date) ProcessEngines.REQUESTS.get(0)[2]).getTime(), 1000);
    }

    @Test
    void removespcache() {
        click("removespcache");
        assertEquals("tip: 请输入要清除缓存的key。", last());
        WfCacheHelper.addSetValues("k", "a", "b", "c");
        // Comma-separated values are removed from the set, and a later empty value removes the
        // whole key.
        click("removespcache", "cachekey", "k", "cachevalue", "a,b");
        assertEquals("[c]", WfCacheHelper.getCacheValue("k"));
        click("removespcache", "cachevalue", "");
        assertNull(WfCacheHelper.getCacheValue("k"));
        assertEquals("tip: 清除成功！", last());
    }

    @Test
    void removeLogButtons() {
        // Each row is a button, its table and the column holding the job type; all four buttons go
        // through the same checks.
        String[][] cases = {{"remevtlog", "t_wf_evtlog", "fjobtype"}, {"remdead", "t_wf_deadletterjob", "fjobhandlertype"},
            {"remjobrecord", "t_wf_jobrecord", "fjobhandlertype"}, {"remfailedjob", "t_wf_failedjob", "fjobtype"}};
        // This first click only shows the missing-parameter tip. Its batchnums 3 and businesskey
        // b1 stay on the model, so every later click in the loop inherits them.
        click("remevtlog", "businesskey", "b1", "batchnums", 3, "rownums", 0);
        assertEquals("tip: 请输入相关参数，所有参数必须填写。", last());
        for (String[] c : cases) {
            for (int id = 1; id <= 6; id++) {
                // Ids 1 to 4 carry key b1 and ids 5 and 6 carry key b2.
                sql("insert into " + c[1] + " (fid, fbusinesskey, " + c[2] + ") values (?, ?, 'msg')", id,
                        id < 5 ? "b1" : "b2");
            }
            // Only touches the failed-job table; rerunning this on every loop round is harmless.
            sql("update t_wf_failedjob set fchanneltype = 'yunzhijia'");
            // With type timer-event the button refuses to delete and all six rows remain. With
            // type msg, the four b1 rows are deleted and only 5 and 6 are left.
            click(c[0], "rownums", 2, "evttype", "timer-event");
            assertEquals("tip: 无法删除流转消息。", last());
            assertEquals(6, col("select fid from " + c[1]).size());
            click(c[0], "evttype", "msg");
            assertEquals(List.of(5L, 6L), col("select fid from " + c[1] + " order by fid"), c[0]);
            assertEquals("tip: 总共删除了4条数据。", last());
        }
    }

    @Test
    void removeRuntimeDataButtons() {
        // Instance 3 has an ended history record, so its execution row is removed while execution
        // 9, which has none, stays. After 9 also gets an ended record, the second button leaves no
        // executions.
        sql("insert into t_wf_hiprocinst (fid, fprocessinstanceid, fendtime) values (3, 3, ?)", new Date());
        sql("insert into t_wf_execution (fid, fprocinstid) values (9, 9)");
        click("deleteruntimedata");
        assertEquals(List.of(9L), col("select fid from t_wf_execution"));
        sql("insert into t_wf_hiprocinst (fid, fprocessinstanceid, fendtime) values (9, 9, ?)", new Date());
        click("deletehiuserinst");
        assertTrue(col("select fid from t_wf_execution").isEmpty());
    }

    @Test
    void deadjobtofailedjob() {
        click("deadjobtofailedjob");
        assertEquals("scheduleHandleFailedJobs", ProcessEngines.REQUESTS.get(0)[0]);
    }

    @Test
    void remtaskhandlelog() {
        // A batchnums of 0 counts as a missing parameter.
        click("remtaskhandlelog", "batchnums", 0, "taskid", "1");
        assertEquals("tip: 请输入相关参数，所有参数必须填写。", last());
        for (long id = 1; id <= 3; id++) {
            // Tasks 1 to 3 get logs 10, 20 and 30, each with a locale row. Deleting tasks 1,2
            // removes logs 10 and 20 from both tables, and the entry x is ignored.
            sql("insert into t_wf_taskhandlelog (fid, ftaskid) values (?, ?)", id * 10, id);
            sql("insert into t_wf_taskhandlelog_l (fid, flocaleid) values (?, 'zh_CN')", id * 10);
        }
        click("remtaskhandlelog", "batchnums", 1, "taskid", "1,2,x");
        assertEquals(List.of(30L), col("select fid from t_wf_taskhandlelog"));
        assertEquals(List.of(30L), col("select fid from t_wf_taskhandlelog_l"));
        assertEquals("success: 已删除taskhandlelog表和t_wf_taskhandlelog_l表中的数据。", last());
    }

    @Test
    void btnrefreshcache() {
        // Loading definition 2 puts it in the cache, so the refreshed count reads 1.
        click("btnconfirm", "choiceid", "processDefinitionId", "ids", "2");
        click("btnrefreshcache");
        assertEquals(1, view.getModel().getValue("cacheamout"));
    }

    @Test
    void getCacheValueButtons() {
        // With no key, get shows the same tip as removespcache.
        click("get");
        assertEquals("tip: 请输入要清除缓存的key。", last());
        WfCacheHelper.put("k", "v");
        click("get", "cachekey", "k");
        assertEquals("v", view.getModel().getValue("show"));
        WfCacheHelper.addSetValues("s", "a");
        click("getsetvalues", "cachekey", "s");
        assertEquals("[a]", view.getModel().getValue("show").toString());
        WfCacheHelper.putMajorityDefIdsByEntityNumber("bill", "1,2");
        // getall on the majority-definition key shows the whole map, keyed by entity number.
        click("getall", "cachekey", WfCacheHelper.MAJORITY_DEF_IDS);
        assertEquals(Map.of("bill", "1,2"), view.getModel().getValue("show"));
    }

    @Test
    void repairrunningjobcache() {
        // A missing entity key gives an error. With bill set, entry 7 is removed and only 8
        // remains, which is the business key of the seeded execution 3.
        click("repairrunningjobcache");
        assertEquals("error: entity key must input.", last());
        WfCacheHelper.addSetValues(WfCacheHelper.EXECUTING_JOB + "bill", "7", "8");
        click("repairrunningjobcache", "cachekey", "bill");
        assertEquals("[8]", WfCacheHelper.getCacheValue(WfCacheHelper.EXECUTING_JOB + "bill"));
    }

    @Test
    void searchcache() {
        // A missing key shows a fixed text. The key stays on the model, so the second click finds
        // v.
        click("searchcache", "searchcachekey", "k");
        assertEquals("There is no result from cache.", view.getModel().getValue("searchcachevalue"));
        WfCacheHelper.put("k", "v");
        click("searchcache");
        assertEquals("v", view.getModel().getValue("searchcachevalue"));
    }

    @Test
    void clearcacheforusers() {
        // User 11's name cache entry and repeat row are cleared, while user 12, which is not
        // selected, keeps its row.
        WfCacheHelper.put(WfCacheHelper.USER_NAME + "11", "Ann");
        sql("insert into t_wf_secuserrepeat (fuserid, fusername) values (11, 'Ann'), (12, 'Ann')");
        DynamicObjectCollection users = new DynamicObjectCollection();
        users.add(new DynamicObject(null));
        // Selection rows carry the user id in fbasedataid_id.
        users.get(0).set("fbasedataid_id", 11L);
        click("clearcacheforusers", "muluserids", users);
        assertNull(WfCacheHelper.getCacheValue(WfCacheHelper.USER_NAME + "11"));
        assertEquals(List.of(12L), col("select fuserid from t_wf_secuserrepeat"));
        assertEquals("success: 11,success clear.", last());
    }

    @Test
    void repeatUsersButtons() {
        // Ann appears twice, so users 1 and 3 are recorded and 3 is kept as the latest user id.
        // After users 4 and 5 are added, Bob and Ann both repeat and all five are recorded.
        // Clearing empties the table, and a fresh add rebuilds all five.
        sql("insert into t_bos_user (fid, fname) values (1, 'Ann'), (2, 'Bob'), (3, 'Ann')");
        click("addrepeatusersdata");
        assertEquals("tip: Add repeat users data success.", last());
        String repeat = "select fuserid from t_wf_secuserrepeat order by fuserid";
        assertEquals(List.of(1L, 3L), col(repeat));
        assertEquals("3", WfConfigurationUtil.getConfigCenterVal("wf.recordRepeatUserName.latestUserId"));
        sql("insert into t_bos_user (fid, fname) values (4, 'Bob'), (5, 'Ann')");
        click("addrepeatusersdata");
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), col(repeat));
        click("clearrepeatusersdata");
        assertTrue(col(repeat).isEmpty());
        assertEquals("tip: Clear repeat users data success.", last());
        click("addrepeatusersdata");
        assertEquals(5, col(repeat).size());
    }

    @Test
    void initbasedataref() {
        click("initbasedataref");
        // The newest dispatched job. Its child form then returns task info whose success and
        // failure counts, 3 and 1, appear in the final message.
        JobInfo job = JobClient.getDispatched().get(JobClient.getDispatched().size() - 1);
        assertTrue(job.getTaskClassname().endsWith("BaseDataRefRecordInitTask"));
        FormView jobForm = view.getShownForms().get(0);
        jobForm.returnDataToParent(Map.of("taskinfo", "{\"taskEnd\":true,\"data\":\"{\\\"success\\\":3,\\\"failed\\\":1}\"}"));
        jobForm.close();
        assertEquals("message: 数据已初始化完成。成功：3，失败：1。", last());
    }

    /**
     * Adds a history audit activity for instance 3 on task 50 with localized names, plus assignee
     * user 11 with localized names. Both present-assignee tests use it.
     */
    void seedOpenAudit() {
        sql("insert into t_wf_hiactinst (fid, fprocinstid, fprocdefid, factivityid, factivitytype, ftaskid, fstep)"
                + " values (20, 3, 2, 'audit', 'AuditTask', 50, 1)");
        sql("insert into t_wf_hiactinst_l (fid, flocaleid, factivityname) values (20, 'zh_CN', '审批'), (20, 'en_US', 'Approve')");
        sql("insert into t_wf_identitylink (fid, ftaskid, fuserid) values (60, 50, 11)");
        sql("insert into t_wf_identitylink_l (fid, flocaleid, fusername) values (60, 'zh_CN', '安'), (60, 'en_US', 'Ann')");
    }

    @Test
    void updatehitaskpresentassige() {
        // Without step a tip is shown. With step set, task 40 of instance 3 gets the activity and
        // user names joined by a full-width slash in each locale, while task 41 of another
        // instance gets a single space.
        click("updatehitaskpresentassige");
        assertEquals("tip: step's value is null", last());
        seedOpenAudit();
        sql("insert into t_wf_hitaskinst (fid, fprocinstid, fcreatedate) values (40, 3, ?), (41, 30, ?)", daysAgo(1),
                daysAgo(9));
        sql("insert into t_wf_hitaskinst_l (fid, flocaleid) values (40, 'zh_CN'), (40, 'en_US')");
        click("updatehitaskpresentassige", "step", 7);
        assertEquals(List.of("审批／安", " "), col("select fpresentassignee from t_wf_hitaskinst order by fid"));
        assertEquals(List.of("Approve／Ann"),
                col("select fpresentassignee from t_wf_hitaskinst_l where flocaleid = 'en_US'"));
    }

    @Test
    void updateexecpresentassigen() {
        click("updateexecpresentassigen");
        assertEquals("tip: step's value is null", last());
        seedOpenAudit();
        sql("insert into t_wf_execution_l (fid, flocaleid) values (3, 'zh_CN'), (3, 'en_US')");
        click("updateexecpresentassigen", "step", 7);
        assertEquals(List.of("审批／安"), col("select fpresentassignee from t_wf_execution"));
        assertEquals(List.of("Approve／Ann"),
                col("select fpresentassignee from t_wf_execution_l where flocaleid = 'en_US'"));
    }

    @Test
    void updatehicommentdata() {
        // Comments on audit take the model's bizIdentifyKey bk1 and the start comment gets a
        // space, while comment 3 keeps its existing key, old.
        sql("insert into t_wf_hicomment (fid, fprocinstid, fprocdefid, factivityid) values (1, 3, 2, 'audit'),"
                + " (2, 3, 2, 'start')");
        sql("insert into t_wf_hicomment (fid, fprocinstid, fprocdefid, factivityid, fbizidentifykey) values"
                + " (3, 3, 2, 'audit', 'old')");
        click("updatehicommentdata");
        assertEquals(List.of("bk1", " ", "old"), col("select fbizidentifykey from t_wf_hicomment order by fid"));
    }

    @Test
    void checkplans() {
        String[] tables = {"t_sch_job", "t_sch_job_l", "t_sch_taskdefine", "t_sch_taskdefine_l", "t_sch_schedule",
            "t_sch_schedule_l"};
        // After two clicks, each schedule table holds two rows and both clicks report OK.
        click("checkplans");
        click("checkplans");
        for (String table : tables) {
            assertEquals(2, col("select fid from " + table).size(), table);
        }
        assertEquals(List.of("success: OK", "success: OK"), view.getShown());
    }

    @Test
    void checkclick() {
        sql("insert into t_bos_user (fid, fname) values (5, 'Ann')");
        // Existing id 5 shows the loaded object, while id 6 has no user row and leaves result
        // null.
        click("checkclick", "fieldid", "5", "entitynumber", "bos_user");
        String result = view.getModel().getValue("result").toString();
        assertTrue(result.startsWith("Operation succeeded!   bos_user{id=5, ") && result.contains("name=Ann"), result);
        click("checkclick", "fieldid", "6");
        assertNull(view.getModel().getValue("result"));
    }

    @Test
    void getrelationdatas() {
        // A non-numeric bill id gives a tip.
        click("getrelationdatas", "relationentitynumber", "b", "relationbillid", "x");
        assertEquals("tip: 实体编码和单据ID为空或格式不正确。", last());
        // A link from a/1 to b/2 means the upstream view of b/2 names a and the downstream view of
        // a/1 names b.
        BFTrackerServiceHelper.saveLink("a", 1L, "b", 2L);
        click("getrelationdatas", "relationbillid", "2", "uplink", true);
        assertTrue(view.getModel().getValue("relationjsondatas").toString().contains("\"a\""));
        click("getrelationdatas", "relationentitynumber", "a", "relationbillid", "1", "uplink", false);
        assertTrue(view.getModel().getValue("relationjsondatas").toString().contains("\"b\""));
        assertNotEquals("no data", view.getModel().getValue("relationdatas"));
    }

    /**
     * Registered as the fi/ai DapQueryDataService. It maps each bill id to one voucher id that is
     * 100 times larger, so bills 1 and 2 give 100 and 200.
     */
    public static class Dap {
        public Map<Long, Set<Long>> getVoucherInfofromBill(String entity, Set<Long> ids) {
            Map<Long, Set<Long>> vouchers = new HashMap<>();
            ids.forEach(id -> vouchers.put(id, Set.of(id * 100)));
            return vouchers;
        }
    }

    @Test
    void getdaprelationdatas() {
        click("getdaprelationdatas", "relationentitynumber", "b");
        assertEquals("tip: 实体编码和单据ID为空或格式不正确。", last());
        DispatchServiceHelper.register("fi", "ai", "DapQueryDataService", new Dap());
        // The empty segment between the two commas is skipped.
        click("getdaprelationdatas", "relationbillid", "1,,2");
        String json = view.getModel().getValue("relationjsondatas").toString();
        assertTrue(json.contains("100") && json.contains("200"), json);
    }

    @Test
    void generateaddress() {
        sql("insert into t_bos_user (fid, fname) values (5, 'Ann'), (6, 'Bob')");
        // Bill 9 has no user row, so only 5 and 6 get trigger-process job records. With evtjob
        // set, newline-separated ids produce event jobs named entity.operation whose lock expiry
        // lies in the future.
        click("generateaddress", "billids", "5,6,9", "evtjob", false, "billentitynumber", "bos_user", "operation", "submit");
        assertEquals(List.of("5", "6"), col("select fbusinesskey from t_wf_jobrecord where foperation = 'submit'"
                + " and fjobhandlertype = 'trigger-process' order by fbusinesskey"));
        click("generateaddress", "billids", "5\n6", "evtjob", true);
        assertEquals(List.of("5", "6"), col("select fbusinesskey from t_evt_job where feventnumber = 'bos_user.submit'"
                + " and flockexpirationtime > ? order by fbusinesskey", new Date()));
    }

    @Test
    void cleanvardata() {
        click("cleanvardata");
        JobInfo job = JobClient.getDispatched().get(JobClient.getDispatched().size() - 1);
        assertEquals("kd.bos.workflow.engine.impl.clean.cleaner.WorkflowHisDataCleaner", job.getTaskClassname());
        assertEquals("confirm: 创建一次性调度任务成功，任务id为：" + job.getId(), last());
    }

    @Test
    void cleanshowtext() {
        // Tries a non-numeric id, an unknown id and the valid definition 2. For definition 2, the
        // backslashes are stripped from the showtext stored in resource 1.
        click("cleanshowtext", "ids", "x");
        assertEquals("tip: id is not number", last());
        click("cleanshowtext", "ids", "9");
        assertEquals("tip: model or procdef not found, id=9", last());
        click("cleanshowtext", "ids", "2");
        assertEquals("success: showText finish，resource ID：1", last());
        String data = col("select fdata from t_wf_resource where fid = 1").get(0).toString();
        assertTrue(data.contains("\"showtext\":\"ab\""), data);
    }

    @Test
    void repairhicomment() {
        click("repairhicomment");
        // An empty entry, more than 50 rows and a missing process number each fail before any data
        // is touched.
        assertEquals("error: 操作失败，待修复的数据为空，请检查数据", last());
        DynamicObjectCollection rows = view.getModel().getEntryEntity("repairentryentity");
        rows.addAll(Collections.nCopies(51, new DynamicObject(null)));
        click("repairhicomment");
        assertEquals("error: 操作失败，一次最多操作50条数据", last());
        rows.clear();
        row("bk", "audit");
        row("bk2", "none");
        click("repairhicomment");
        assertEquals("error: 操作失败，待修复的流程编码为空，请检查数据", last());
        // Comment activity ids carry the process-number prefix, so p1_audit gets bk and p1_start
        // stays blank. Row bk2 on node none is reported as failed, and one operation log is
        // written.
        sql("insert into t_wf_hicomment (fid, factivityid) values (1, 'p1_audit'), (2, 'p1_start')");
        click("repairhicomment", "procnumber", "p1");
        assertEquals(List.of("bk", " "), col("select fbizidentifykey from t_wf_hicomment order by fid"));
        assertEquals("tip: 业务标识为bk的数据操作成功。业务标识为bk2的数据操作失败，已有业务标识的审批记录不允许修复", last());
        assertEquals(1, WfUtils.OP_LOGS.size());
        view.getModel().deleteEntryData("repairentryentity");
        // Row bk on start succeeds, with procnumber p1 still set from before.
        row("bk", "start");
        click("repairhicomment");
        assertEquals("success: 操作成功", last());
    }

    @Test
    void clearentry() {
        row("bk", "audit");
        // The toolbar's clearentry item removes every repair row.
        view.itemClick("advcontoolbarap", "clearentry");
        assertTrue(view.getModel().getEntryEntity("repairentryentity").isEmpty());
    }

    /**
     * Appends a repair entry row holding a business identify key and an activity number.
     */
    void row(String key, String act) {
        int i = view.getModel().createNewEntryRow("repairentryentity");
        view.getModel().getEntryEntity("repairentryentity").get(i).set("bizidentifykey", key);
        view.getModel().getEntryEntity("repairentryentity").get(i).set("actnumber", act);
    }
}
