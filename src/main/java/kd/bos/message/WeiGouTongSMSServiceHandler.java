/*
 * Sends workflow messages and to-dos as SMS through an HTTP gateway under the "weigoutongsms"
 * service type. Recipients come either from user ids, resolved to the phone numbers stored on
 * bos_user, or from a "phone" list in the message params that is validated entry by entry. Before
 * sending, phones whose country code is not 86 are split off, and for messages they, or their user
 * ids, are recorded under "userFilter" in the message params. Links in the text lose their
 * pCaption/mCaption query parts. Each send builds a form from the cached "sms" channel and posts
 * it with JSON Accept and Content-Type headers.
 */
package kd.bos.message;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneI18nValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.handler.AbstractServiceHandler;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.TodoErrorCodeEnum;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.NumberUtils;

public class WeiGouTongSMSServiceHandler extends AbstractServiceHandler {
    private static final Log logger = LogFactory.getLog(WeiGouTongSMSServiceHandler.class);
    // 请求发送接口
    private static final String PARAM_ACTION = "action";
    private static final String SEND = "send";
    // 平台用户名
    private static final String PARAM_ACCOUNT = "account";
    // 自定义参数
    private static final String PARAM_EXTNO = "extno";
    // 响应数据类型
    private static final String PARAM_RT = "rt";
    private static final String JSON_STR = "json";
    // 号码手机号，多个号码用,号分开
    private static final String PARAM_MOBILE = "mobile";
    // 短信内容
    private static final String PARAM_CONTENT = "content";

    private static final String ACCEPT = "Accept";
    private static final String ACCEPT_VAL = "application/json;charset=UTF-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_VAL = "application/json;charset=UTF-8";

    /**
     * Passed to HttpClientUtils.post as the connect and read timeouts of each gateway call, in
     * milliseconds.
     */
    private static final int CONNECTIONTIMEOUT = 5000;//ms
    private static final int READTIMEOUT = 10000;//ms

    /**
     * Returned by getServiceType and passed to MessageUtils.wrapMessageContent in sendMessage.
     */
    public static final String TYPE = "weigoutongsms";

    public String getServiceType() {
        return TYPE;
    }

    /**
     * The channel counts as usable only when the API url, client id, client secret and the ext
     * number are all non-empty; the ext number comes from the channel's mobile app config JSON,
     * not from a field of its own.
     */
    public boolean inspectChannelInfo(MsgChannelInfo msgChannelInfo) {
        String smsapiurl = msgChannelInfo.getSmsapiurl();
        String clientid = msgChannelInfo.getClientid();
        String clientsecret = msgChannelInfo.getClientsecret();
        String extNo = getKdTestExtnoFromMobAppCfg(msgChannelInfo);
        return WfUtils.isNotEmpty(smsapiurl) && WfUtils.isNotEmpty(clientid) && WfUtils.isNotEmpty(clientsecret) && WfUtils.isNotEmpty(extNo);
    }

    @Override
    protected void clearMessageUserCollection(ToDoInfo todoInfo, MessageInfo messageInfo) {
        super.clearMessageUserCollection(todoInfo, messageInfo);
        if (WfUtils.isNullObject(messageInfo)) {
            return;
        }
        // A to-do's user ids take precedence; the message's ids are used only when there is no
        // to-do.
        List<Long> userIds = WfUtils.isNullObject(todoInfo) ? messageInfo.getUserIds() : todoInfo.getUserIds();
        if (WfUtils.isEmptyForCollection(userIds)) {
            // With no user ids, only the direct "phone" list can hold recipients, so that list is
            // filtered instead.
            handlePhoneSingleBackUp(todoInfo, messageInfo);
            return;
        }
        handleUserIdBackUp(todoInfo, messageInfo);
    }

    /**
     * Ids that resolve to no phone are removed from the message's user ids and added under
     * userFilter.noOpenId. Example: ids [1, 2, 3] where only 1 and 3 have phones leave userIds [1,
     * 3] and put 2 into noOpenId, appended to any list already there.
     */
    public List<MessageUser> getMessageUser(MessageInfo messageInfo) {
        List<Long> backupUserIds = new ArrayList<>(messageInfo.getUserIds());
        List<MessageUser> messageUsers = getMessageUserImapping(messageInfo);
        for (MessageUser messageUser : messageUsers) {
            backupUserIds.remove(messageUser.getUserId());
        }
        if (backupUserIds.isEmpty()) {
            return messageUsers;
        }
        messageInfo.getUserIds().removeAll(backupUserIds);
        logger.debug(String.format("message user[%s] no openIds, and traceId[%s]", backupUserIds, RequestContext.get().getTraceId()));
        Map<String, Object> params = messageInfo.getParams();
        // Expects the params to already hold a "userFilter" map.
        Map<String, Object> userFilter = (Map<String, Object>) params.get("userFilter");
        if (userFilter.containsKey("noOpenId")) {
            List<Long> noOpenUserIds = (List<Long>) userFilter.get("noOpenId");
            noOpenUserIds.addAll(backupUserIds);
        } else {
            userFilter.put("noOpenId", backupUserIds);
        }
        return messageUsers;
    }

    /**
     * Builds recipients with the phone number as the open id, either from bos_user rows for the
     * message's user ids or, when there are none, from the "phone" param.
     */
    protected List<MessageUser> getMessageUserImapping(MessageInfo message) {
        List<Long> userIds = message.getUserIds();
        List<MessageUser> messageUsers = new ArrayList<>(userIds.size());
        if (userIds.isEmpty()) {
            // 支持直接设置的手机号
            Map<String, Object> param = message.getParams();
            final Object openIds = param.get("phone");
            if (openIds != null) {
                final List<String> oIds = (List<String>) openIds;
                for (String oId : oIds) {
                    if (WfUtils.isEmpty(oId)) {
                        continue;
                    }
                    // A phone the validator rejects is skipped and its error message is stored in
                    // the "msgVerifyInfo" params map, keyed by the phone.
                    PhoneI18nValidator validator = new PhoneI18nValidator(oId, false);
                    String errorMsg = validator.getErrorMsg();
                    if (WfUtils.isNotEmpty(errorMsg)) {
                        Map<String, Object> verifyInfo = (Map<String, Object>) message.getParams().get("msgVerifyInfo");
                        verifyInfo.put(oId, errorMsg);
                        continue;
                    }
                    // Directly given phones carry user id 0, since no user stands behind them.
                    messageUsers.add(new MessageUser(0L, oId, null, null));
                }
            }
        } else {
            try{
                QFilter[] filters = new QFilter[]{new QFilter("id", "in", userIds)};
                List<DynamicObject> userDatas = QueryServiceHelper.query("bos_user", "id,phone,email,useropenid,eid", filters);
                if (userDatas == null || userDatas.isEmpty()) {
                    return messageUsers;
                }
                for (DynamicObject user : userDatas) {
                    // 以手机号作为用户标识
                    String openId = user.getString("phone");
                    // Users without a stored phone are left out here; getMessageUser then moves
                    // their ids to noOpenId.
                    if (WfUtils.isEmpty(openId)) {
                        continue;
                    }
                    messageUsers.add(new MessageUser(user.getLong("id"), openId, null, null));
                }
            }catch (Exception e){
                // The full stack trace is logged, then the original exception is rethrown
                // unchanged.
                logger.error(String.format("%s",WfUtils.getExceptionStacktrace(e)));
                throw e;
            }
        
        }
        return messageUsers;
    }


    public void beforePostMessage(MessageInfo message) {
        // Strips the caption parameters from links before the content is posted.
        String msgContent = getMessageUrlForFixed(message.getContent());
        message.setContent(msgContent);
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        try {
            super.sendMessage(ctx, message);
            MessageUtils.wrapMessageContent(message, TYPE);
            List<MessageUser> messageUsers = getMessageUser(message);
            if (messageUsers.isEmpty()) {
                throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),
                        new Object[] { String.format(TodoErrorCodeEnum.SMS_OPENID_IS_NULL.getDesc(), WorkflowNetworkConfigProperties.getTodoErrorDocumentUrl()) });
            }
            List<MessageInfo> messages = rebuildMessageInfos(message);
            if(MessageUtils.isBlankMessage(messages)){
                logger.info("SMSServiceHandler-- messagecontent is blank");
                throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError(), new Object[0]);
            }
            sendServiceMessage(messages, messageUsers, true);
        } catch (Exception e) {
            throw new WFMessageServiceException(e, WFErrorCode.smsSendMsgError(),
                    new Object[] { WfUtils.getExceptionStacktrace(e) });
        }
    }

    public Map<String, Object> postMessage(MessageInfo messageInfo, List<MessageUser> messageUsers) {
        // The gateway's mobile parameter takes several numbers separated by commas, so all
        // recipient phones go out in one request.
        String phones = messageUsers.stream().map(MessageUser::getOpenId).collect(Collectors.joining(","));
        return sendWeiGouTongSMS(phones, messageInfo.getContent());
    }

    @Override
    public void createToDo(MessageContext ctx, ToDoInfo info) {
        super.createToDo(ctx, info);
        try {
            // url增加ado=view后缀: once, before rebuilding, so each rebuilt to-do carries it over.
            info.setUrl(info.getUrl() + "&ado=view");
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);
            for (ToDoInfo toDoInfo : toDoInfos) {
                // 去除待办短信内容中链接的pCaption、mCaption参数
                String infoContent = getMessageUrlForFixed(toDoInfo.getContent());
                toDoInfo.setContent(infoContent);
                // Called with a null message, so phones are taken from the to-do alone.
                Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(toDoInfo, null);
                Object phonesObj = null;
                if (WfUtils.isNotEmptyForMap(map)) {
                    phonesObj = map.get("phones");
                }
                // 传入的需要推送消息的人的手机号码
                List<String> phones = (phonesObj != null) ? (List<String>) phonesObj : null;
                // With no phones an empty mobile string is sent rather than skipping the request.
                Map<String, Object> res = sendWeiGouTongSMS(phones == null ? "" : String.join(",", phones), toDoInfo.getContent());
                // The "result" flag of the map from sendWeiGouTongSMS decides success; a false
                // value aborts the remaining to-dos.
                if (!((boolean) res.get("result")))
                    throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),
                            new Object[] { "take MessageHandler has exception " + res.get("description") });
                logger.info(String.format("[%s]发送短信待办消息成功", RequestContext.get().getTraceId()));
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
            // Any failure, including the one thrown above, is rewrapped as smsSendTodoError
            // carrying only the message text.
            throw new WFMessageServiceException(e, WFErrorCode.smsSendTodoError(),
                    new Object[] { e.getMessage() });
        }
    }

    public void dealToDo(MessageContext ctx, ToDoInfo info) {
        // Only logs the task id; nothing is sent to the gateway.
        logger.info(String.format("nothing to do for[%s] when dealing sms todo", info.getTaskId()));
    }

    public void deleteToDo(MessageContext ctx, ToDoInfo info) {
        // Only logs the task id; nothing is sent to the gateway.
        logger.info(String.format("nothing to do for[%s] when deleting sms todo", info.getTaskId()));
    }


    /**
     * 获得MsgChannelInfo中配置信息中的kdtest_extno
     */
    private static String getKdTestExtnoFromMobAppCfg(MsgChannelInfo msgChannelInfo) {
        final String mobileAppConfig = msgChannelInfo.getMobileappconfig();
        // The config is parsed as a JSON map; ObjectUtils.toString turns a missing key into an
        // empty string, which inspectChannelInfo then rejects.
        Map<Object, Object> res = SerializationUtils.fromJsonString(mobileAppConfig, Map.class);
        return ObjectUtils.toString(res.get("kdtest_extno"));
    }

    /**
    * 是否是国际电话，格式为国际区号-手机号，区号不是86时视为国际电话
    */
    private boolean isUserPhoneInternational(String phone) {
        // A phone without '-' is treated as domestic. Example: "1-5550100" splits to a first part
        // "1", which is not "86", so it is international; "86-13800000000" is not.
        if (WfUtils.isEmpty(phone) || !phone.contains("-")) {
            return Boolean.FALSE;
        }
        String[] phoneParts = phone.split("-");
        if (phoneParts.length >= NumberUtils.INTEGER_ONE && !Objects.equals(phoneParts[NumberUtils.INTEGER_ZERO], "86")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
    * 在pushmessage阶段，当todoinfo或者messageinfo没有userid时，才使用此方法
    */
    private void handlePhoneSingleBackUp(ToDoInfo todoInfo, MessageInfo messageInfo) {
        boolean isMsg = WfUtils.isNullObject(todoInfo);
        Map<String, Object> params =  isMsg ? messageInfo.getParams() : todoInfo.getParams();
        if (WfUtils.isEmptyForMap(params) || !params.containsKey("phone")) {
            return;
        }
        Object phoneObj = params.get("phone");
        if (!(phoneObj instanceof List)) {
            return;
        }
        List<String> phones = (List<String>) phoneObj;
        // Partitions the phone list by isUserPhoneInternational; only the domestic group stays in
        // the params "phone" entry.
        Map<Boolean, List<String>> phonesByInternational = phones.stream().collect(Collectors.groupingBy(this::isUserPhoneInternational));
        List<String> afterClearPhones = phonesByInternational.get(Boolean.FALSE);
        params.put("phone", afterClearPhones);
        List<String> backupUserPhones = phonesByInternational.get(Boolean.TRUE);
        // International phones are recorded on the message's userFilter under
        // "internationalPhoneNumbers", even when the params came from a to-do.
        handleBackUpParam(messageInfo, "internationalPhoneNumbers", backupUserPhones);
    }

    private void handleUserIdBackUp(ToDoInfo todoInfo, MessageInfo messageInfo) {
        Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(todoInfo, messageInfo);
        if (WfUtils.isEmptyForMap(map) || !map.containsKey("useridAndPhone")) {
            return;
        }
        Object uIdAndPhoneObj = map.get("useridAndPhone");
        if (!(uIdAndPhoneObj instanceof Map)) {
            return;
        }
        Map<String, Long> uIdAndPhone = (Map<String, Long>) uIdAndPhoneObj;
        // The map is keyed by phone with the user id as value, so ids are grouped by whether their
        // phone is international.
        Map<Boolean, List<Long>> userIdsByInternational = uIdAndPhone.entrySet().stream().collect(Collectors.groupingBy(t -> isUserPhoneInternational(t.getKey()),
                Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        List<Long> afterClearUserIds = userIdsByInternational.get(Boolean.FALSE);
        List<Long> backupUserIds = userIdsByInternational.get(Boolean.TRUE);
        // For a to-do only the domestic user ids are kept; the international ids are not recorded
        // anywhere.
        if (WfUtils.isNotNullObject(todoInfo)) {
            todoInfo.setUserIds(afterClearUserIds);
            return;
        }
        messageInfo.setUserIds(afterClearUserIds);
        handleBackUpParam(messageInfo, "internationalPhoneNumbersUsers", backupUserIds);
    }

    /**
     * Appends backup entries to the list stored under key in params.userFilter, creating the
     * params map, userFilter and list as needed and merging with any existing list. An empty or
     * null backup changes nothing.
     */
    private <T> void handleBackUpParam(MessageInfo messageInfo, String key, List<T> backup) {
        if (WfUtils.isEmptyForCollection(backup)) {
            return;
        }
        Map<String, Object> params = messageInfo.getParams();
        if (WfUtils.isNullObject(params)) {
            params = Maps.newHashMapWithExpectedSize(NumberUtils.INTEGER_ONE);
            messageInfo.setParams(params);
        }

        Map<String, Object> userFilter = (Map<String, Object>) params.getOrDefault("userFilter", Maps.newHashMapWithExpectedSize(NumberUtils.INTEGER_ONE));
        List<T> internationalPhone = (List<T>) userFilter.getOrDefault(key, Lists.newArrayListWithExpectedSize(backup.size()));
        internationalPhone.addAll(backup);
        userFilter.put(key, internationalPhone);
        params.put("userFilter", userFilter);
    }

    /**
    * 去除消息内容中链接的pCaption、mCaption参数
    */
    private String getMessageUrlForFixed(String content) {
        String[] contentParams = content.split("http");
        StringBuilder msgNewContent = new StringBuilder(contentParams[0]);
        if (contentParams.length <= 1) {
            return msgNewContent.toString();
        }
        for (int i = 1; i < contentParams.length; i++) {
            String data = "http" + contentParams[i];
            // When no link matches, url is empty, indexOf gives 0 and wrapUrl returns "", so the
            // piece is copied unchanged.
            String url = findUrlByStr(data);
            String fixedUrl = wrapUrl(url);

            int startIndex = data.indexOf(url);
            String beforeUrl = data.substring(0, startIndex);
            String afterUrl = data.substring(startIndex + url.length(), data.length());
            String fixedPart = beforeUrl + fixedUrl + afterUrl;
            msgNewContent.append(fixedPart);
        }
        return msgNewContent.toString();
    }

    private static String wrapUrl(String url) {
        StringBuilder sb = new StringBuilder();
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            // Any '&'-separated part containing either caption name is dropped. The separators of
            // the parts that remain are restored. The first part keeps the address up to its '?'.
            if (!param.contains("pCaption") && !param.contains("mCaption")) {
                if (i != params.length - 1) {
                    sb.append(param).append('&');
                } else {
                    sb.append(param);
                }
            } else if (i == 0) {
                sb.append(param, 0, param.indexOf('?') + 1);
            }
        }
        String urlNew = sb.toString();
        // A caption part in last place leaves a trailing '&' or '?', as in "?x=1&pCaption=T" -> "?x=1&",
        // which is trimmed here.
        return urlNew.endsWith("&") || urlNew.endsWith("?") ? urlNew.substring(0, urlNew.length() - 1) : urlNew;
    }

    private static String findUrlByStr(String data) {
        //设置正则表达式
        String regex = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * The channel's client id goes out as the account and its client secret as the password, with
     * rt fixed to "json" and the ext number read from the mobile app config.
     */
    private static Map<String, Object> getWeiGouTongPostBody(MsgChannelInfo msgChannelInfo,String allPhone, String encodeContent) {
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put(PARAM_ACTION, SEND);
        builder.put(PARAM_ACCOUNT, msgChannelInfo.getClientid());
        builder.put("password", msgChannelInfo.getClientsecret());
        builder.put(PARAM_EXTNO, getKdTestExtnoFromMobAppCfg(msgChannelInfo));
        builder.put(PARAM_RT, JSON_STR);
        builder.put(PARAM_MOBILE, allPhone);
        builder.put(PARAM_CONTENT, encodeContent);
        return builder.build();
    }

    private Map<String, Object> sendWeiGouTongSMS(String phones, String content) {
        logger.debug("sendWeiGouTongShortMessage--into messageHandler begine start");
        Map<String, String> header = ImmutableMap.of(ACCEPT, ACCEPT_VAL, CONTENT_TYPE, CONTENT_TYPE_VAL);
        // The gateway settings come from the cached "sms" channel, not from the message being
        // sent.
        final MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel("sms");
        try {
            Map<String, Object> body = getWeiGouTongPostBody(msgChannelInfo, phones, content);
            logger.debug("weiGouTong sms everything is ready, go !!!");
            final String smsApiUrl = msgChannelInfo.getSmsapiurl();
            // The gateway's response is only logged; success is reported as long as the post
            // throws no exception.
            String result = HttpClientUtils.post(smsApiUrl, header, body, CONNECTIONTIMEOUT, READTIMEOUT);
            logger.debug("weiGouTong sms result : " + result);
        } catch (Exception e) {
            logger.warn(MessageFormat.format("push weiGouTong sms is error [{0}]", kd.bos.message.utils.MessageUtils.getExceptionStacktrace(e)));
            // A failed post is not rethrown; it comes back as a result wrapping the exception
            // message, which createToDo checks.
            return kd.bos.message.service.utils.MessageUtils.wrapResult(e.getMessage());
        }
        return kd.bos.message.service.utils.MessageUtils.wrapResult("success");
    }


}
