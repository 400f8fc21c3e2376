/*
 * Retries workflow dead-letter jobs found by a scheduled scan. execute reads its limit and filters
 * from the param map, falling back to the constants. It then reads up to maxDelNum dead-letter
 * jobs whose id is above a cursor kept in the configuration center and whose error type and code
 * match. Each job whose exception message contains one of the configured substrings goes to
 * revokeSuspendProcessInstancesByIds. The highest id read is saved back as the new cursor.
 */
package kd.bos.workflow.support.task;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.support.util.WfSupportUtil;

public class AutoRetryCustomTask extends AbstractTask {
    private Log log = LogFactory.getLog(this.getClass());
    /**
     * 每轮最多查询的死信作业条数
     */
    private static final Integer MAXDELNUM = 100;
    private static final String ERRORTYPE = "business";
    private static final String ERRORCODE = "bos.wf.biz.businessBizOperationError";
    /**
     * Configuration-center key holding the id of the last dead-letter job examined; it is the
     * cursor between runs.
     */
    private static final String LASTJOBID = "wf.autoRetryCustomTask.lastJobId";

    public AutoRetryCustomTask() {
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        Integer maxDelNum = MAXDELNUM;
        // Parameter values are cast to String; a non-numeric maxDelNum makes parseInt throw before
        // any query runs.
        if (param.get("maxDelNum") != null) {
            maxDelNum = Integer.parseInt((String) param.get("maxDelNum"));
        }
        log.debug("AutoRetryCustomTask maxDelNum is :" + maxDelNum);
        String errorType = ERRORTYPE;
        if (param.get("errorType") != null) {
            errorType = (String) param.get("errorType");
        }
        log.debug("AutoRetryCustomTask errorType is :" + errorType);
        String errorCode = ERRORCODE;
        if (param.get("errorCode") != null) {
            errorCode = (String) param.get("errorCode");
        }
        log.debug("AutoRetryCustomTask errorCode is :" + errorCode);
        // 查询语义是包含关系
        String[] exceptionMsgParams = {ResManager.loadKDString("该对象被锁定", "AutoRetryCustomTask_1", "bos-wf-unittest")};
        // Substrings are separated by $, escaped because split takes a regex; e.g.
        // "locked$timeout" gives two substrings, and a message containing either one matches.
        if (param.get("exceptionMsg") != null) {
            String exceptionMsgParam = (String) param.get("exceptionMsg");
            exceptionMsgParams = exceptionMsgParam.split("\\$");
        }
        log.debug("AutoRetryCustomTask exceptionMsg is :" + Arrays.toString(exceptionMsgParams));
        Long jobId = 0L;
        Object configCenterVal = WfConfigurationUtil.getConfigCenterVal(LASTJOBID);
        // With no stored cursor, the scan starts above id 0.
        if (configCenterVal != null) {
            jobId = Long.parseLong((String) configCenterVal);
        }
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        QFilter q1 = new QFilter("id", ">", jobId);
        QFilter q2 = new QFilter("errortype", "=", errorType);
        QFilter q3 = new QFilter("errorcode", "=", errorCode);
        // Rows come in ascending id order, so the last row read has the highest id;
        // try-with-resources closes the data set.
        try (DataSet ds = QueryServiceHelper.queryDataSet(createAlgoKey(), "wf_deadletterjob",
                "id,exceptionmessage", new QFilter[]{q1, q2, q3}, "id", maxDelNum)) {
            if (!ds.isEmpty()) {
                Iterator<Row> iterator = ds.iterator();
                Long lastJobId = 0L;
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    // The cursor advances past non-matching jobs too, so they are never
                    // re-examined. A job without a message matches nothing.
                    lastJobId = row.getLong("id");
                    String exceptionMsg = row.getString("exceptionmessage");
                    boolean found = Arrays.stream(exceptionMsgParams).anyMatch(s -> exceptionMsg != null && exceptionMsg.contains(s));
                    if (found) {
                        wfService.getManagementService().revokeSuspendProcessInstancesByIds(row.getLong("id"), null);
                    }
                }
                // The cursor is saved only when rows were read; e.g. a batch with ids 101 to 200
                // stores 200, and the next run asks for id > 200.
                WfSupportUtil.updateWfConfCenterInfo("global", LASTJOBID, String.valueOf(lastJobId),
                        "autoRetryCustomTask");
            }
        }
    }

    /**
     * 生成查询数据集使用的algoKey
     *
     * @return key
     */
    private String createAlgoKey() {
        // Frame 0 is getStackTrace and frame 1 this method, so frame 2 names the caller; from
        // execute this gives bos.wf.kd.bos.workflow.support.task.AutoRetryCustomTask.execute.
        String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        return new StringBuffer().append("bos.wf.").append(this.getClass().getName()).append(".").append(methodName)
                .toString();
    }
}
