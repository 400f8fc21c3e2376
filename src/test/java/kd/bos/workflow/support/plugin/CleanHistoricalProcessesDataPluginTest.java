/*
 * Checks that each of the two clean-config form plugins, once added to a FormView, is bound to
 * that exact view instance.
 */
package kd.bos.workflow.support.plugin;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;

class CleanHistoricalProcessesDataPluginTest {

    @Test
    void bothCleanConfigPluginsLoadOnAForm() {
        for (AbstractFormPlugin plugin : new AbstractFormPlugin[] {new CleanHistoricalProcessesDataPlugin(),
                new CleanProcessesInstanceDataPlugin()}) {
            FormView view = new FormView();
            view.addPlugin(plugin);
            assertSame(view, plugin.getView());
        }
    }
}
