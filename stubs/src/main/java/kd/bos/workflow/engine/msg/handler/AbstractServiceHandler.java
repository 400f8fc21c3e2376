// Stand-in for the host platform's AbstractServiceHandler: holds only what this project calls.
package kd.bos.workflow.engine.msg.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

// The channel pipeline: the host calls these members on a channel's handler.
public abstract class AbstractServiceHandler {

    public abstract String getServiceType();

    public abstract boolean inspectChannelInfo(MsgChannelInfo msgChannelInfo);

    public abstract Map<String, Object> postMessage(MessageInfo messageInfo, List<MessageUser> messageUsers);

    public abstract void dealToDo(MessageContext ctx, ToDoInfo info);

    public abstract void deleteToDo(MessageContext ctx, ToDoInfo info);

    public void beforePostMessage(MessageInfo message) {
    }

    // Prepares what handlers read: the params with a "userFilter" and a "msgVerifyInfo" map.
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        if (message.getParams() == null) {
            message.setParams(new HashMap<>());
        }
        message.getParams().putIfAbsent("userFilter", new HashMap<String, Object>());
        message.getParams().putIfAbsent("msgVerifyInfo", new HashMap<String, Object>());
        message.setUserIds(message.getUserIds() == null ? new ArrayList<>() : new ArrayList<>(message.getUserIds()));
    }

    public void createToDo(MessageContext ctx, ToDoInfo info) {
        if (info.getParams() == null) {
            info.setParams(new HashMap<>());
        }
        info.setUserIds(info.getUserIds() == null ? new ArrayList<>() : new ArrayList<>(info.getUserIds()));
    }

    // Drops null and repeated receivers.
    protected void clearMessageUserCollection(ToDoInfo todoInfo, MessageInfo messageInfo) {
        if (todoInfo != null && todoInfo.getUserIds() != null) {
            todoInfo.setUserIds(distinct(todoInfo.getUserIds()));
        }
        if (messageInfo != null && messageInfo.getUserIds() != null) {
            messageInfo.setUserIds(distinct(messageInfo.getUserIds()));
        }
    }

    private static List<Long> distinct(List<Long> ids) {
        List<Long> result = new ArrayList<>(new LinkedHashSet<>(ids));
        result.removeIf(Objects::isNull);
        return result;
    }

    // The messages to post for one message: itself, as its receivers share one text.
    protected List<MessageInfo> rebuildMessageInfos(MessageInfo message) {
        List<MessageInfo> messages = new ArrayList<>(1);
        messages.add(message);
        return messages;
    }

    // Posts each message to the users; a post whose "result" is not true throws when throwOnFail is set.
    protected void sendServiceMessage(List<MessageInfo> messages, List<MessageUser> messageUsers, boolean throwOnFail) {
        for (MessageInfo message : messages) {
            beforePostMessage(message);
            Map<String, Object> result = postMessage(message, messageUsers);
            if (throwOnFail && (result == null || !Boolean.TRUE.equals(result.get("result")))) {
                throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),
                        new Object[] {result == null ? null : result.get("description")});
            }
        }
    }
}
