/*
 * Checks that before a save the plugin copies textfield1 into the operation's procdefid variable,
 * and sets nothing when the field is empty. The same Save is reused, so the empty case has to run
 * first.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.entity.operate.Save;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class GetWfAssignPersonTestPluginTest {

    @Test
    void beforeDoOperation() {
        FormView view = new FormView();
        view.addPlugin(new GetWfAssignPersonTestPlugin());
        Save save = new Save();
        view.getModel().setValue("textfield1", "");
        view.invokeOperation(save);
        assertNull(save.getOption().getVariableValue("procdefid"));
        view.getModel().setValue("textfield1", "123");
        view.invokeOperation(save);
        assertEquals("123", save.getOption().getVariableValue("procdefid"));
    }
}
