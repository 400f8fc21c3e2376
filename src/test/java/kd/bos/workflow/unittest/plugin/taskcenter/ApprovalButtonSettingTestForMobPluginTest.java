/*
 * Fires the approval button setting custom event at the mobile plugin and checks how it rewrites
 * each button list: sequence numbers, titles, colours, appended buttons and the page cache. It
 * then checks that the added controls route clicks and item clicks back to the plugin. The event
 * map holds mutable ArrayLists because the plugin appends to them.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;
import org.junit.jupiter.api.Test;

class ApprovalButtonSettingTestForMobPluginTest {

    /**
     * A button with a parent key is marked as a dropdown item, so b2 belongs to the more menu.
     */
    private static ApprovalButtonSetting button(String key, String parentKey) {
        ApprovalButtonSetting s = new ApprovalButtonSetting();
        s.setKey(key);
        s.setTitle(new LocaleString(key));
        s.setParentKey(parentKey);
        s.setDropdownItem(parentKey != null);
        return s;
    }

    @Test
    void customEventAndControls() {
        FormView view = new FormView();
        view.addPlugin(new ApprovalButtonSettingTestForMobPlugin());
        Map<String, List<ApprovalButtonSetting>> map = new LinkedHashMap<>();
        map.put("a", new ArrayList<>(List.of(button("b1", null), button("b2", "more"), button("b3", null))));
        map.put("b", new ArrayList<>(List.of(button("c1", null), button("c2", null))));
        ApprovalButtonSettingCustomEvent event = new ApprovalButtonSettingCustomEvent(
            "approvalbuttonsettingcustomevent", "mob", map);
        view.customEvent(event);

        List<ApprovalButtonSetting> a = event.getButtonSettingMap().get("a");
        List<ApprovalButtonSetting> b = event.getButtonSettingMap().get("b");
        // Each list gains testdropdown1 and test1, with seq 5 and 8. The original buttons get 4,
        // 3, 0 in list a and 2, 0 in list b.
        assertEquals(List.of(4, 3, 0, 5, 8), a.stream().map(ApprovalButtonSetting::getSeq).collect(Collectors.toList()));
        assertEquals(List.of(2, 0, 5, 8), b.stream().map(ApprovalButtonSetting::getSeq).collect(Collectors.toList()));
        // Original titles get their list index appended, so b1 becomes b10 and b3 becomes b32.
        assertEquals(List.of("b10", "b21", "b32", "testdropdown1", "test1"),
            a.stream().map(s -> s.getTitle().getLocaleValue()).collect(Collectors.toList()));
        assertEquals("#0e5fd8", a.get(2).getBackColor());
        assertEquals("#ff991c", b.get(1).getForeColor());
        assertNull(a.get(1).getBackColor());
        assertEquals("#1ba854", b.get(3).getBackColor());
        // The cache string ends with a comma. It lists more once, then testdropdown1 and test1 for
        // each of the two groups.
        assertEquals("more,testdropdown1,test1,testdropdown1,test1,",
            view.getPageCache().get("approvalButtonSetting"));
        assertTrue(event.isModified());

        assertInstanceOf(Button.class, view.getControl("test1"));
        assertNull(view.getControl("other"));
        // The item key arrives as TestDropdown1, but the tip shows it in lower case.
        view.itemClick("more", "TestDropdown1");
        view.click("test1");
        assertEquals(List.of("itemClicktestdropdown1", "clicktest1"), view.getShown("tip"));
    }
}
