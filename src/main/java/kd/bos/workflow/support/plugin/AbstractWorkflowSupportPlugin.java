package kd.bos.workflow.support.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 工作流运维表单插件的基类
 */
public class AbstractWorkflowSupportPlugin extends AbstractFormPlugin {
}
