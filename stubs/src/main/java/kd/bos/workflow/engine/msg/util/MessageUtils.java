// Stand-in for the host platform's MessageUtils: holds only what this project calls.
package kd.bos.workflow.engine.msg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class MessageUtils {
    // The text to send: the content, or else the message content in the current locale.
    public static void wrapMessageContent(MessageInfo message, String serviceType) {
        if (isBlank(message.getContent()) && message.getMessageContent() != null) {
            message.setContent(message.getMessageContent().getLocaleValue());
        }
    }

    public static boolean isBlankMessage(List<MessageInfo> messages) {
        return messages == null || messages.stream().allMatch(m -> isBlank(m.getContent()));
    }

    // "phones": the receivers' phones from bos_user (the to-do's users, else the message's), or, with no
    // user ids, the "phone" param; "useridAndPhone": phone -> user id for the users found.
    public static Map<String, Object> getPhonesByParamsForSms(ToDoInfo todo, MessageInfo message) {
        List<Long> userIds = todo != null ? todo.getUserIds() : message.getUserIds();
        Map<String, Object> params = todo != null ? todo.getParams() : message.getParams();
        List<String> phones = new ArrayList<>();
        Map<String, Long> useridAndPhone = new LinkedHashMap<>();
        if (userIds != null && !userIds.isEmpty()) {
            List<DynamicObject> users = QueryServiceHelper.query("bos_user", "id,phone",
                    new QFilter[] {new QFilter("id", "in", userIds)});
            for (DynamicObject user : users) {
                String phone = user.getString("phone");
                if (!isBlank(phone)) {
                    phones.add(phone);
                    useridAndPhone.put(phone, user.getLong("id"));
                }
            }
        } else if (params != null && params.get("phone") instanceof List) {
            for (Object phone : (List<?>) params.get("phone")) {
                if (phone != null && !isBlank(phone.toString())) {
                    phones.add(phone.toString());
                }
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("phones", phones);
        result.put("useridAndPhone", useridAndPhone);
        return result;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
