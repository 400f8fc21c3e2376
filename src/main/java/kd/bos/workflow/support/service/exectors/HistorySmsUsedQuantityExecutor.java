/*
 * Adds to the stored count of used SMS messages by paging backward through the live, archived and
 * failed message tables, from a saved cursor date down to the license start date. execute loads
 * the single wf_smsusingquantity record and decodes its count, then for up to param.getTimes()
 * rounds asks getHiSmsUsedNumber and getFailSmsNumber for one page of each table. Each table's
 * paging position is a date cursor in a wf_confcenter row of type message, which compareDate moves
 * back after a page or deletes once the license start is reached. Sent pages minus failed pages
 * are added to the count, which is saved encoded, so count and cursors advance together across
 * runs inside one new transaction.
 */
package kd.bos.workflow.support.service.exectors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.message.service.impl.MessageCenterServiceImpl;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;
import kd.bos.workflow.support.model.RepairTaskState;
import kd.bos.workflow.support.service.HistoryRepairTaskExecutor;

/**
 * 修复短信已用数量
 *
 * @Classname HistorySmsUsedQuantityExecutor
 */
public class HistorySmsUsedQuantityExecutor implements HistoryRepairTaskExecutor {

    /**
     * Tables whose rows are counted: the first two add sent SMS, the failure table gives a count
     * that is subtracted.
     */
    private static final String WF_MSG_MESSAGE = "wf_msg_message";
    private static final String WF_MSG_HIMESSAGE = "wf_msg_himessage";
    private static final String WF_MSG_FAILMESSAGE = "wf_msg_failmessage";

    /**
     * wf_confcenter holds one cursor row per counted table (keys msg.sms.msgcreatedate,
     * msg.sms.himsgcreatedate, msg.sms.failmsgcreatedate); wf_smsusingquantity holds the used
     * count itself.
     */
    private static final String WF_CONFCENTER = "wf_confcenter";
    private static final String WF_SMSUSINGQUANTITY = "wf_smsusingquantity";

    private static final String VALUE = "value";
    private static final String CREATEDATE = "createdate";
    private static final String CHANNELS = "channels";
    private static final String CHANNEL = "channel";
    private static final String SMSNUMBER = "smsNumber";
    private static final String PERMITENDDATE = "permitEndDate";
    private static final String STATE = "state";
    private static final String SERVICECLASS = "serviceclass";

    /**
     * Only failure rows whose serviceclass equals this class name are counted as failed SMS.
     */
    private static final String SERVICECLASSNAME = "kd.bos.workflow.engine.msg.handler.SMSServiceHandler";

    /**
     * A stored smsNumber starting with this prefix is decoded with Encrypters before parsing; any
     * other value is parsed as plain digits.
     */
    private static final String PREFIX = "d@f*g:";

    private static Log logger = LogFactory.getLog(HistorySmsUsedQuantityExecutor.class);

    /**
     * Returns TOHANDLE when no used-quantity record exists, FINISHED when there are several
     * records, when the license has not started yet or when all three cursors are gone, and throws
     * when the license start date is unknown.
     */
    @Override
    public HistoryRepairTaskResult execute(HistoryRepairTaskParam param) {
        HistoryRepairTaskResult result = new HistoryRepairTaskResult();
        logger.debug("HistorySmsUsedQuantityExecutor-limitsize:" + param.getLimitSize() + "times :" + param.getTimes());
        // 开启事务
        TXHandle tx = TX.requiresNew("HistorySmsUsedQuantityExecutor");
        try {
            String smsNumber = "";
            DynamicObject smsObj = null;
            // Stays 0 when the stored value is empty or cannot be decoded or parsed, so this run's
            // pages are then added to zero.
            Long smsUsedNum = 0L;
            // 获取已用数量对象
            DynamicObject[] smsUsingObjs = BusinessDataServiceHelper.load(WF_SMSUSINGQUANTITY, "id, smsNumber, permitEndDate", null, "permitEndDate desc");
            if (smsUsingObjs != null && smsUsingObjs.length > 0) {
                logger.debug("HistorySmsUsedQuantityExecutor-smsUsingObjs.length:" + smsUsingObjs.length);
                // 存在多条已用数量记录时，清除修复进度并直接完成
                if (smsUsingObjs.length > 1) {
                    // With several records there is no single count to add to, so nothing is
                    // saved.
                    delteConfCenterPropertys();
                    result.setState(RepairTaskState.FINISHED);
                    return result;
                }
                smsObj = smsUsingObjs[0];
                smsNumber = smsObj.getString(SMSNUMBER);
                // 判断是d@f*g 加密后的密文
                try {
                    // A null smsNumber throws here and is caught below, leaving smsUsedNum at 0.
                    smsNumber = smsNumber.startsWith(PREFIX) ? Encrypters.decode(smsNumber) : smsNumber;
                    smsUsedNum = WfUtils.isNotEmpty(smsNumber) ? Long.parseLong(smsNumber) : 0;
                    logger.debug(String.format("HistorySmsExecutor-smsNumber: %s, smsUsedNum: %s", smsNumber, smsUsedNum));
                } catch (Exception e) {
                    logger.error("HistorySmsExecutor is error, errorinfo is : smsUsedNumber is Destroyed");
                }
                // 获取授权开启时间
                Date permitStartDate = getPermitStartDate();
                // Without a license start there is no lower bound for the pages; the exception
                // leaves execute, and the finally block still closes the transaction.
                if (permitStartDate == null) {
                    result.setState(RepairTaskState.ERRORED);
                    throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),
                            new Object[] {"HistorySmsExecutor permitStartDate is null "});
                } else if (permitStartDate.compareTo(new Date()) >= 0) {
                    // A start now or later leaves nothing to count, so neither the record nor the
                    // cursors are touched.
                    logger.debug("HistorySmsExecutor-permitStartDate > now");
                    result.setState(RepairTaskState.FINISHED);
                    return result;
                }
                Long msgNum = 0L; // wf_msg_message消息表数量
                Long hiMsgNum = 0L; // wf_msg_himessage历史消息表数量
                Long failMsgNum = 0L; // wf_msg_failmessage失败消息表数量
                // Each round reads the three cursors afresh because the previous round may have
                // moved or deleted them; a missing cursor makes its counter return 0.
                for (int i = 0; i < param.getTimes(); i++) {
                    DynamicObject msgObj = getConfCenterProperty("message", "msg.sms.msgcreatedate");
                    DynamicObject hiMsgObj = getConfCenterProperty("message", "msg.sms.himsgcreatedate");
                    DynamicObject failMsgObj = getConfCenterProperty("message", "msg.sms.failmsgcreatedate");
                    // The state is set only here once all cursors are gone; rounds that end with
                    // cursors left keep the state the result was constructed with.
                    if (msgObj == null && hiMsgObj == null && failMsgObj == null) {
                        logger.debug("HistorySmsExecutor-is finished");
                        result.setState(RepairTaskState.FINISHED);
                        break;
                    }
                    // Each call counts at most limitSize rows, so one run covers up to times ×
                    // limitSize rows per table.
                    msgNum += getHiSmsUsedNumber(WF_MSG_MESSAGE, msgObj, permitStartDate, "msg.sms.msgcreatedate", param.getLimitSize());
                    hiMsgNum += getHiSmsUsedNumber(WF_MSG_HIMESSAGE, hiMsgObj, permitStartDate, "msg.sms.himsgcreatedate", param.getLimitSize());
                    failMsgNum += getFailSmsNumber(failMsgObj, permitStartDate, "msg.sms.failmsgcreatedate", param.getLimitSize());
                    logger.debug(String.format("msgNum:%s,hiMsgNum:%s,failMsgNum:%s", msgNum, hiMsgNum, failMsgNum));
                }
                // 计算结果
                smsUsedNum += msgNum + hiMsgNum - failMsgNum;
                // 保存已用数量
                smsObj.set("smsNumber", Encrypters.encode(smsUsedNum.toString()));
                // Example: stored 100 and one round counting 30 live, 20 archived and 5 failed
                // gives 100 + 30 + 20 − 5 = 145. The record is saved even when nothing was
                // counted, re-encoding the same value; cursor rows were already saved or deleted
                // by compareDate.
                SaveServiceHelper.save(new DynamicObject[] {smsObj});
            } else {
                result.setState(RepairTaskState.TOHANDLE);
            }
        } catch (NumberFormatException e) {
            // Rollback undoes the saves made in this transaction; other exception types are not
            // caught here and leave the method.
            tx.markRollback();
            logger.error("HistorySmsExecutor is error, errorinfo is :" + WfUtils.getExceptionStacktrace(e));
        } finally {
            tx.close();
        }
        return result;
    }

    /**
     * 获取在线表，已归档表历史短信已用数量
     * 
     * @param entityName 表名 wf_msg_message 、 wf_msg_himessage
     * @param obj 查询数据的上一个节点数据
     * @param permitStartDate 授权生效日期
     * @param key confcenter的key
     * @param limitSize 数据查询的数量
     * @return msgNum 历史短信已用数量
     */
    private Long getHiSmsUsedNumber(String entityName, DynamicObject obj, Date permitStartDate, String key, int limitSize) {
        // Counts one page of rows newer than permitStartDate and older than the cursor in obj,
        // newest first, then hands the new cursor to compareDate; with obj null nothing is queried
        // and 0 is returned.
        Long num = 0L;
        if (obj != null) {
            Date createDate = obj.getDate(VALUE);
            DynamicObjectCollection cl = null;
            // 时间条件
            QFilter q1 = new QFilter(CREATEDATE, ">", permitStartDate);
            // The bound is strict, so each page starts just before the oldest instant of the
            // previous page.
            QFilter q2 = new QFilter(CREATEDATE, "<", createDate);
            // 渠道条件
            QFilter q3 = new QFilter(CHANNELS, "!=", " ");
            // Rows come back newest first, at most limitSize of them, so the last row holds the
            // oldest date of the page.
            cl = QueryServiceHelper.query(entityName, "createdate, channels", new QFilter[] {q1, q2, q3}, "createdate desc", limitSize);
            if (WfUtils.isNotEmptyForCollection(cl) && cl.size() > 0) {
                // Example: a full page of 500 rows whose oldest is at time T moves the cursor to
                // T, and the next round reads only rows older than T.
                createDate = cl.get(cl.size() - 1).getDate(CREATEDATE);
                for (DynamicObject dynamicObject : cl) {
                    String channels = dynamicObject.getString(CHANNELS);
                    // A row counts when its channels text contains either the fixed id string or
                    // sms; other rows of the page still move the cursor.
                    if (channels.contains("475773159430184960") || channels.contains("sms")) {
                        num++;
                    }
                }
                logger.debug("HistorySmsUsedQuantityExecutor-entityName:" + entityName + " num : " + num);
            } else {
                logger.debug("HistorySmsUsedQuantityExecutor-entityName:" + entityName + "is finish");
                // An empty page means the table is exhausted down to the license start; passing
                // permitStartDate makes compareDate delete the key.
                createDate = permitStartDate;
            }
            compareDate(permitStartDate, createDate, key, obj);
        }
        return num;
    }

    /**
     * 获取wf_msg_failmessage发送失败的短信数量
     * 
     * @param obj 查询数据的上一个节点数据
     * @param permitStartDate 授权生效日期
     * @param key confcenter的key
     * @param limitSize 数据查询的数量
     * @return num 失败短信数量
     */
    private Long getFailSmsNumber(DynamicObject obj, Date permitStartDate, String key, int limitSize) {
        // Pages the failure table like getHiSmsUsedNumber, with the same cursor handling and the
        // same strict date bounds.
        Long num = 0L;
        if (obj != null) {
            Date createDate = obj.getDate(VALUE);
            DynamicObjectCollection cl = null;
            // 时间条件
            QFilter q1 = new QFilter(CREATEDATE, ">", permitStartDate);
            QFilter q2 = new QFilter(CREATEDATE, "<", createDate);
            // 渠道条件
            QFilter q3 = new QFilter(CHANNEL, "=", "sms");
            // 失败条件
            QFilter q4 = new QFilter(STATE, "=", "fail");
            // 类条件
            QFilter q5 = new QFilter(SERVICECLASS, "=", SERVICECLASSNAME);
            cl = QueryServiceHelper.query(WF_MSG_FAILMESSAGE, CREATEDATE, new QFilter[] {q1, q2, q3, q4, q5}, "createdate desc", limitSize);
            if (WfUtils.isNotEmptyForCollection(cl) && cl.size() > 0) {
                createDate = cl.get(cl.size() - 1).getDate(CREATEDATE);
                // The filters keep only failed SMS rows of the SMS handler class, so the page size
                // is the failed count.
                num = (long)cl.size();
            } else {
                logger.debug("HistorySmsUsedQuantityExecutor-entityName:" + WF_MSG_FAILMESSAGE + " is finish");
                createDate = permitStartDate;
            }
            compareDate(permitStartDate, createDate, key, obj);
        }
        return num;
    }

    /**
     * 比较日期
     * 
     * @param permitStartDate 授权生效日期
     * @param createDate 本次查询到的最小创建时间
     * @param key conf对应key
     * @param obj confCenter对象
     */
    private void compareDate(Date permitStartDate, Date createDate, String key, DynamicObject obj) {
        // Equality also deletes, because the empty-page branches pass permitStartDate itself as
        // createDate.
        if (permitStartDate.compareTo(createDate) >= 0) {
            // 查询时间已不晚于授权开始时间，说明这个key对应服务已经查询到授权开始时间，可以删除它
            delteConfCenterProperty("message", key);
        } else {
            // The cursor is stored as text with second precision, so milliseconds of createDate
            // are dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            obj.set(VALUE, format.format(createDate));
            SaveServiceHelper.save(new DynamicObject[] {obj});
        }
    }

    /**
     * Deletes the wf_confcenter rows matching both type and key.
     */
    private void delteConfCenterProperty(String type, String key) {
        QFilter f1 = new QFilter("type", "=", type);
        QFilter f2 = new QFilter("key", "=", key);
        DeleteServiceHelper.delete(WF_CONFCENTER, new QFilter[] {f1, f2});
    }

    /**
     * Deletes all three SMS cursor rows of type message in one call, so the next run finds no
     * cursor.
     */
    private void delteConfCenterPropertys() {
        List<Object> list = new ArrayList<Object>(3);
        list.add("msg.sms.msgcreatedate");
        list.add("msg.sms.himsgcreatedate");
        list.add("msg.sms.failmsgcreatedate");
        QFilter f1 = new QFilter("type", "=", "message");
        QFilter f2 = new QFilter("key", "in", list);
        DeleteServiceHelper.delete(WF_CONFCENTER, new QFilter[] {f1, f2});
    }

    /**
     * @Description: 获取授权开始日期
     * @return 授权开始日期，无授权时间范围时为null
     */
    private Date getPermitStartDate() {
        // Takes beginDate from the license time range of the message center group; null when the
        // map is null, empty or has no beginDate.
        Date permitStartDate = null;
        Map<String, Date> map = LicenseServiceHelper.getGroupTimeRange(MessageCenterServiceImpl.GROUPID);
        if (map != null && !map.isEmpty()) {
            permitStartDate = map.get("beginDate");
            logger.debug("HistorySmsUsedQuantityExecutor-permitStartDate:" + permitStartDate);
        }
        return permitStartDate;
    }

    /**
     * A load failure is logged at debug level and yields null, which execute treats like a
     * finished cursor.
     */
    private static DynamicObject getConfCenterProperty(String type, String key) {
        DynamicObject obj = null;
        try {
            QFilter f1 = new QFilter("type", "=", type);
            QFilter f2 = new QFilter("key", "=", key);
            obj = BusinessDataServiceHelper.loadSingle(WF_CONFCENTER, "id,type,key,value", new QFilter[] {f1, f2});
        } catch (Exception e) {
            logger.debug("getConfigCenterProperty:" + e.getMessage());
        }
        return obj;
    }
}
