/*
 * Exercises ExtItfTestingPluginA against two seeded bill tables. It covers participant
 * calculation, the condition, save hooks on notify and withdraw, validation, bill permissions and
 * masking of approval records. seed resets the database before every test and inserts leave bill 1
 * and bill 2, so each test starts from the same rows. The static execution helper builds an
 * execution that has only a business key and an entity number, and ExtItfTestingPluginBTest reuses
 * it.
 */
package kd.bos.workflow.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntityImpl;
import kd.bos.workflow.engine.task.Comment;

class ExtItfTestingPluginATest {

    private final ExtItfTestingPluginA plugin = new ExtItfTestingPluginA();

    @BeforeEach
    void seed() {
        StandInDatabase.reset();
        DB.execute(DBRoute.workflow, "insert into t_kdtest_leavebill values (1, '', 'x')");
        DB.execute(DBRoute.workflow, "insert into t_kdtest_bill values (2, 'x')");
    }

    static ExecutionEntityImpl execution(String businessKey, String entityNumber) {
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        execution.setBusinessKey(businessKey);
        execution.setEntityNumber(entityNumber);
        return execution;
    }

    @Test
    void calcUserIds() {
        ExecutionEntityImpl execution = new ExecutionEntityImpl();
        // calcUserIds is expected to return two fixed ids in this order. It records success under
        // variable-0 and copies var1 and var2 into variable-1 and variable-2.
        execution.setEventName("calculateParticipants");
        execution.setVariable("var1", "a");
        execution.setVariable("var2", "b");
        assertEquals(List.of(76039528L, 11532634L), plugin.calcUserIds(execution));
        assertEquals("success", execution.getVariable("variable-0"));
        assertEquals("a", execution.getVariable("variable-1"));
        assertEquals("b", execution.getVariable("variable-2"));
        assertTrue(plugin.hasTrueCondition(execution));
    }

    @Test
    void notifyAndWithdrawSaveBill() {
        // notify on the leave bill writes its reason. For bill 2, notify is followed by withdraw,
        // which leaves applyway empty.
        plugin.notify(execution("1", "kdtest_leavebill"));
        plugin.notify(execution("2", "kdtest_bill"));
        assertEquals("测试", BusinessDataServiceHelper.loadSingle(1L, "kdtest_leavebill").getString("reason"));
        plugin.notifyByWithdraw(execution("2", "kdtest_bill"));
        assertEquals("", BusinessDataServiceHelper.loadSingle(2L, "kdtest_bill").getString("applyway"));
    }

    @Test
    void validateAndPermissions() {
        // Leave bill 1 fails validation with KDBizException while bill 2 passes, both with a null
        // second argument.
        assertThrows(KDBizException.class,
                () -> plugin.validate(BusinessDataServiceHelper.loadSingle(1L, "kdtest_leavebill"), null));
        assertTrue(plugin.validate(BusinessDataServiceHelper.loadSingle(2L, "kdtest_bill"), null));
        // Every requested id maps to false for this plugin, unlike plugin B, which maps both to
        // true.
        assertEquals(Map.of("1", false, "2", false), plugin.getBillPermissions(1L, "kdtest_bill", List.of("1", "2")));
    }

    @Test
    void encryptedApprovalRecordByUserId() {
        // The comment by user 1 gets its result, message, assignee and formatted name wrapped in
        // double asterisks. The comment by user 2 keeps its message, so masking is chosen per user
        // id.
        CommentEntityImpl mine = comment(1L);
        mine.setUserNameFormatter(new LocaleString("Bob"));
        CommentEntityImpl other = comment(2L);
        plugin.encryptedApprovalRecordByUserId(null, List.<Comment>of(mine, other));
        assertEquals("**Agree**", mine.getResultName());
        assertEquals("**ok**", mine.getMessage());
        assertEquals("**bob**", mine.getAssignee());
        assertEquals("**Bob**", mine.getUserNameFormatter().getLocaleValue());
        assertEquals("ok", other.getMessage());
    }

    /**
     * Builds a comment with fixed texts Agree, ok and bob so the masked forms can be compared
     * exactly. userid is set through the generic set call.
     */
    private static CommentEntityImpl comment(Long userId) {
        CommentEntityImpl comment = new CommentEntityImpl();
        comment.set("userid", userId);
        comment.setResultName("Agree");
        comment.setMessage("ok");
        comment.setAssignee("bob");
        return comment;
    }
}
