/*
 * Saves form metadata tips_f1 with tip controls and checks the JSON that TipsTestPlugin writes
 * into the text field when fetchentitydata or fetchall is clicked. A second test checks that a
 * submit on a msg_channel model is cancelled. FORM is the expected export: only control a appears,
 * and each link becomes an entry with linkCode, index and linkName.
 */
package kd.bos.workflow.testing.tips;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Submit;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TipsTestPluginTest {
    /**
     * Content Amountdue is control a's tip with the literal backslash-n, the #{1} placeholder and
     * the spaces removed.
     */
    private static final String FORM = "{entityNumber:'tips_f1',formName:'Form',controlDataList:[{controlName:'A',"
        + "controlNumber:'a',content:'Amountdue',linkDataList:[{linkCode:'c',index:1,linkName:'L'},"
        + "{linkCode:'d',index:2,linkName:'M'}]}]}";
    private final FormView view = new FormView();

    @BeforeEach
    void setUp() {
        StandInDatabase.reset();
        FormMetadata form = new FormMetadata();
        form.setId("tips_f1");
        form.setNumber("tips_f1");
        form.setName(new LocaleString("Form"));
        // The Java literal holds a backslash followed by n, not a line break.
        form.getItems().add(control("a", "Amount\\n #{1} due"));
        // A blank tip and a control without a key are expected to be left out of the export.
        form.getItems().add(control("b", " "));
        form.getItems().add(new ControlAp<>());
        MetadataDao.save(form);
        view.addPlugin(new TipsTestPlugin());
    }

    private static ControlAp<?> control(String key, String content) {
        ControlAp<?> control = new ControlAp<>();
        control.setKey(key);
        control.setName(new LocaleString(key.toUpperCase()));
        Tips tips = new Tips();
        tips.setContent(new LocaleString(content));
        // The two link names use different shapes, a LocaleString and a zh_CN map, and both come
        // out as the plain names L and M.
        tips.setLinkData(List.of(Map.of("code", "c", "index", 1, "name", new LocaleString("L")),
            Map.of("code", "d", "index", 2, "name", Map.of("zh_CN", "M"))));
        control.setTips(tips);
        return control;
    }

    @Test
    void fetch() {
        // With no entity number set, the click leaves text null.
        view.click("fetchentitydata");
        assertNull(view.getModel().getValue("text"));
        view.getModel().setValue("entitynumber", "tips_f1");
        view.click("fetchentitydata");
        assertEquals(JSON.parse(FORM), JSON.parse((String) view.getModel().getValue("text")));

        // The result holds only tips_f1, so tips_f2, which has another app id and no saved
        // metadata, is not exported.
        DB.execute(DBRoute.basedata, "insert into t_bos_formmeta (fid, fbizappid) values ('tips_f1', '1ZJRZDWYHO0X'), "
            + "('tips_f2', 'other')");
        view.click("fetchall");
        assertEquals(JSON.parse("[" + FORM + "]"), JSON.parse((String) view.getModel().getValue("text")));
    }

    @Test
    void submitWithoutProcess() {
        // The submit is cancelled with address fail, given both as the cancel message and as an
        // error shown on the view.
        view.setModel(new DataModel(BusinessDataServiceHelper.newDynamicObject("msg_channel")));
        BeforeDoOperationEventArgs args = view.invokeOperation(new Submit());
        assertTrue(args.isCancel());
        assertEquals("address fail", args.getCancelMessage());
        assertEquals(List.of("address fail"), view.getShown("error"));
    }
}
