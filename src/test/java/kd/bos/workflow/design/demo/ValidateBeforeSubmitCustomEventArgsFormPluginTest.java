/*
 * Checks that clicking btnok in ValidateBeforeSubmitCustomEventArgsFormPlugin returns the string
 * btnok as return data and closes the form. The view is built with a parent form for this purpose.
 */
package kd.bos.workflow.design.demo;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class ValidateBeforeSubmitCustomEventArgsFormPluginTest {

    @Test
    void click() {
        FormView view = new FormView(new FormShowParameter(), new FormView());
        view.addPlugin(new ValidateBeforeSubmitCustomEventArgsFormPlugin());
        view.click("btnok");
        assertEquals("btnok", view.getReturnData());
        assertTrue(view.isClosed());
    }
}
