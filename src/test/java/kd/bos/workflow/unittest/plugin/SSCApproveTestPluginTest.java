/*
 * Checks the SSC approve plugin against tasks 5 and 6, where only task 5 has an identity link for
 * user 9. setUp sets user 9 as the current request user before the plugin is attached.
 */
package kd.bos.workflow.unittest.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.alibaba.fastjson.JSON;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.form.FormView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSCApproveTestPluginTest {
    private final FormView view = new FormView();

    @BeforeEach
    void setUp() {
        StandInDatabase.reset();
        RequestContext.get().setCurrUserId(9L);
        DB.execute(DBRoute.workflow, "insert into t_wf_task (fid) values (5), (6)");
        DB.execute(DBRoute.workflow, "insert into t_wf_identitylink (fid, ftaskid, fuserid) values (1, 5, 9)");
        view.addPlugin(new SSCApproveTestPlugin());
    }

    @Test
    void canAddSign() {
        view.getModel().setValue("taskid", 5L);
        // Task 5 links the current user and task 6 links nobody, so the tips read can addSign and
        // then can not addSign.
        view.click("canaddsign");
        view.getModel().setValue("taskid", 6L);
        view.click("canaddsign");
        assertEquals(List.of("can addSign", "can not addSign"), view.getShown("tip"));
    }

    @Test
    void showAddSignForm() {
        view.getModel().setValue("taskid", 5L);
        view.click("showaddsignform");
        // showaddsignform opens the addsign form with the task id as a string and a customnodeprop
        // object. Both sides go through JSON so map and bean shapes compare equal.
        FormView child = view.getShownForms().get(0);
        assertEquals("addsign", child.getFormShowParameter().getFormId());
        assertEquals("5", child.getFormShowParameter().getCustomParam("taskid"));
        assertEquals(JSON.parseObject("{allowRejectAndGoBack:true,circulateModel:{circulateWhenMatch:true},"
            + "advAppSchemeModel:{advAppSchemeWhenMatch:true,advAppSchemes:[" + schemes("a") + "],scAnalSchemes:["
            + schemes("b") + "]}}"), JSON.parseObject(JSON.toJSONString(
                child.getFormShowParameter().getCustomParam("customnodeprop"))));
        // Closing the child runs the parent's close callback, which shows a success message.
        child.close();
        assertEquals(List.of("addSign form closedCallback"), view.getShown("success"));
    }

    /**
     * schemes("a") gives three entries with ids 0 to 2 and numbers and texts a0, a1 and a2.
     */
    private static String schemes(String p) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            s.append(i > 0 ? "," : "").append("{schemeId:" + i + ",schemeNumber:'" + p + i + "',showText:'" + p + i + "'}");
        }
        return s.toString();
    }
}
