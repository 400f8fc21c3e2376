/*
 * Tests WeiGouTongSMSServiceHandler against the gateway started in setUp, which records every
 * message it receives. setUp stores an sms channel pointing at that gateway, with matching
 * credentials and an extension number in its config. It also adds five users to t_bos_user: two
 * with plain phones, one without a phone and two with prefixed numbers. Each test drives one
 * handler entry point, then checks the gateway's received list, the filter lists the handler
 * writes into params, or the error code it throws.
 */
package kd.bos.message;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.gateway.SmsGatewayReplacement;
import kd.bos.message.gateway.SmsGatewayReplacement.Sms;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFMessageServiceException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeiGouTongSMSServiceHandlerTest {
    private final WeiGouTongSMSServiceHandler handler = new WeiGouTongSMSServiceHandler();
    private final MessageContext ctx = new MessageContext();
    private SmsGatewayReplacement gw;

    @BeforeEach
    void setUp() throws Exception {
        StandInDatabase.reset();
        // The account and password given here are the ones the channel's clientid and clientsecret
        // carry below.
        gw = SmsGatewayReplacement.start("acc", "pwd");
        DynamicObject c = BusinessDataServiceHelper.newDynamicObject("msg_channel");
        c.set("number", "sms");
        c.set("category", "weigoutongsms");
        c.set("smsapiurl", gw.url());
        c.set("clientid", "acc");
        c.set("clientsecret", "pwd");
        // The extension number expected in every Sms the gateway records.
        c.set("mobileappconfig", "{\"kdtest_extno\":\"123\"}");
        SaveServiceHelper.save(new DynamicObject[] {c});
        // User 3 has no phone; users 4 and 5 carry the prefixed numbers used by
        // clearMessageUserCollection.
        Object[][] users = {{1L, "p1"}, {2L, "p2"}, {3L, null}, {4L, "1-5550100"}, {5L, "86-13800000005"}};
        for (Object[] u : users) {
            DB.execute(DBRoute.base, "insert into t_bos_user (fid, fphone) values (?, ?)", u);
        }
    }

    @AfterEach
    void tearDown() {
        // Closed after each test, so the next setUp starts a new gateway with an empty received
        // list.
        gw.close();
    }

    private static MessageInfo message(String content, Long... userIds) {
        MessageInfo m = new MessageInfo();
        m.setContent(content);
        // A mutable copy, since a List.of list cannot be changed.
        m.setUserIds(new ArrayList<>(List.of(userIds)));
        // A mutable params map, into which the handler puts userFilter and msgVerifyInfo.
        m.setParams(new HashMap<>());
        return m;
    }

    private static Object filter(MessageInfo m, String key) {
        // Reads one list from the userFilter map that the handler writes into params.
        return ((Map<?, ?>) m.getParams().get("userFilter")).get(key);
    }

    private static String code(Runnable r) {
        // Asserts that the call throws WFMessageServiceException and returns its error code for
        // comparison.
        return assertThrows(WFMessageServiceException.class, r::run).getErrorCode().getCode();
    }

    @Test
    void sendMessage() {
        MessageInfo m = message("hi", 1L, 2L, 3L);
        // Users 1 and 2 get an SMS each in user-id order; user 3 has no phone and is listed under
        // noOpenId instead.
        handler.sendMessage(ctx, m);
        assertEquals(List.of(new Sms("p1", "hi", "123"), new Sms("p2", "hi", "123")), gw.received());
        assertEquals(List.of(3L), filter(m, "noOpenId"));

        MessageInfo p = message("yo");
        // Explicit phone numbers in params are sent without any user ids. The invalid one is not
        // sent and appears as a key of msgVerifyInfo.
        p.getParams().put("phone", List.of("13800000009", "bad"));
        handler.sendMessage(ctx, p);
        assertEquals(new Sms("13800000009", "yo", "123"), gw.received().get(2));
        assertTrue(((Map<?, ?>) p.getParams().get("msgVerifyInfo")).containsKey("bad"));

        // No deliverable recipient (user 3 only) and blank content both throw smsSendMsgError
        // without reaching the gateway, so the count stays at 3.
        assertEquals("bos.wf.smsSendMsgError", code(() -> handler.sendMessage(ctx, message("x", 3L))));
        assertEquals("bos.wf.smsSendMsgError", code(() -> handler.sendMessage(ctx, message(" ", 1L))));
        assertEquals(3, gw.received().size());
    }

    @Test
    void createToDo() {
        ToDoInfo t = new ToDoInfo();
        t.setUserIds(List.of(1L, 2L));
        t.setUrl("http://h/t?id=1");
        t.setContent("go http://h/t?id=1&mCaption=X&b=2");
        handler.createToDo(ctx, t);
        assertEquals("http://h/t?id=1&ado=view", t.getUrl());
        String sent = "go http://h/t?id=1&b=2";
        assertEquals(List.of(new Sms("p1", sent, "123"), new Sms("p2", sent, "123")), gw.received());

        // A wrong stored secret makes the send fail, and the failure surfaces as smsSendTodoError.
        DB.execute(DBRoute.base, "update t_msg_channel set fclientsecret = ?", "bad");
        assertEquals("bos.wf.smsSendTodoError", code(() -> handler.createToDo(ctx, t)));
    }

    @Test
    void inspectChannelInfo() {
        MsgChannelInfo info = MsgServiceCache.getMsgChannel("sms");
        // A complete channel passes; a config without the extension number, or an empty secret,
        // fails.
        assertTrue(handler.inspectChannelInfo(info));
        info.setMobileappconfig("{}");
        assertFalse(handler.inspectChannelInfo(info));
        // Fetched again so that only the secret is wrong in this check.
        info = MsgServiceCache.getMsgChannel("sms");
        info.setClientsecret("");
        assertFalse(handler.inspectChannelInfo(info));
    }

    @Test
    void clearMessageUserCollection() {
        MessageInfo m = message("x");
        // Numbers prefixed 1- are dropped from phone while the 86- number stays.
        m.getParams().put("phone", List.of("1-5550100", "86-13800000005"));
        handler.clearMessageUserCollection(null, m);
        assertEquals(List.of("86-13800000005"), m.getParams().get("phone"));
        m.setUserIds(List.of(4L, 5L));
        // The same split on user ids moves user 4 into internationalPhoneNumbersUsers and its
        // number into internationalPhoneNumbers.
        handler.clearMessageUserCollection(null, m);
        assertEquals(List.of(5L), m.getUserIds());
        assertEquals(List.of(4L), filter(m, "internationalPhoneNumbersUsers"));
        assertEquals(List.of("1-5550100"), filter(m, "internationalPhoneNumbers"));
    }

    @Test
    void dealAndDeleteToDo() {
        List<String> logged = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // Captures java.util.logging output of the handler's logger, because dealToDo and
        // deleteToDo only log and send nothing.
        Logger.getLogger(WeiGouTongSMSServiceHandler.class.getName()).addHandler(h);
        ToDoInfo t = new ToDoInfo();
        t.setTaskId(7L);
        handler.dealToDo(ctx, t);
        handler.deleteToDo(ctx, t);
        // Detached before the asserts, since the logger is shared by the whole JVM and would
        // otherwise keep collecting in later tests.
        Logger.getLogger(WeiGouTongSMSServiceHandler.class.getName()).removeHandler(h);
        assertEquals(List.of("nothing to do for[7] when dealing sms todo", "nothing to do for[7] when deleting sms todo"), logged);
        assertTrue(gw.received().isEmpty());
    }

    @Test
    void beforePostMessage() {
        MessageInfo m = message("see http://h/x?a=1&pCaption=T&b=2 now");
        // pCaption is removed together with one & separator: in the middle its neighbours stay
        // joined by a single &, and right after ? the next parameter moves up to the ?.
        handler.beforePostMessage(m);
        assertEquals("see http://h/x?a=1&b=2 now", m.getContent());
        m.setContent("see http://h/x?pCaption=T&b=2");
        handler.beforePostMessage(m);
        assertEquals("see http://h/x?b=2", m.getContent());
    }
}
