/*
 * Tests the save-time checks of WeiGouTongSMSMessageChannelPluginExt on a form view over a
 * msg_channel object. setUp first saves a channel numbered sms so that a duplicate number can be
 * hit, then binds the view to a second, unsaved object in add-new status. save() sets number,
 * category, config and a padded extension on that object and reports whether the operation was
 * cancelled.
 */
package kd.bos.message;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeiGouTongSMSMessageChannelPluginExtTest {
    private final FormView view = new FormView();
    private DynamicObject channel;

    @BeforeEach
    void setUp() {
        // Clears stored rows so the sms channel saved below is the only one.
        StandInDatabase.reset();
        channel = BusinessDataServiceHelper.newDynamicObject("msg_channel");
        channel.set("number", "sms");
        SaveServiceHelper.save(new DynamicObject[] {channel});
        // A new object replaces the saved one, so the tests edit an unsaved channel.
        channel = BusinessDataServiceHelper.newDynamicObject("msg_channel");
        view.setModel(new DataModel(channel));
        view.addPlugin(new WeiGouTongSMSMessageChannelPluginExt());
        view.getFormShowParameter().setStatus(OperationStatus.ADDNEW);
        view.getModel().setValue("name", "WeiGouTong");
    }

    private boolean save(String number, String category, String config) {
        channel.set("number", number);
        channel.set("category", category);
        channel.set("mobileappconfig", config);
        // Padded with spaces to show that the plug-in trims the value before storing it.
        channel.set("kdtest_extno", " 123 ");
        return view.invokeOperation(new Save()).isCancel();
    }

    @Test
    void beforeDoOperation() {
        // Cancelled because the number sms is already saved.
        assertTrue(save("sms", "weigoutongsms", "{}"));
        // Cancelled because a hyphen is not allowed in a number; the two tips are shown in the
        // order they arose.
        assertTrue(save("sms-01", "weigoutongsms", "{}"));
        assertEquals(List.of("“编码”已存在。", "“编码”应使用字母、数字、下划线的组合方式。"), view.getShown("tip"));
        // A blank config is accepted.
        assertFalse(save("sms_01", "weigoutongsms", " "));
        // With another category the config is saved unchanged.
        assertFalse(save("sms_01", "dingding", "{}"));
        assertEquals("{}", channel.get("mobileappconfig"));
        // With the handler's category, the trimmed extension is merged into the config JSON next
        // to the keys already there.
        assertFalse(save("sms_01", "weigoutongsms", "{\"a\":\"b\"}"));
        assertEquals("123", channel.get("kdtest_extno"));
        assertEquals(Map.of("a", "b", "kdtest_extno", "123"), JSON.parseObject(channel.getString("mobileappconfig")));
        // Submit after a successful save is not cancelled either.
        assertFalse(view.invokeOperation(new Submit()).isCancel());
    }
}
