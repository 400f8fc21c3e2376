package kd.bos.workflow.support.plugin;

/**
 * 流程实例清理配置插件
 */
public class CleanProcessesInstanceDataPlugin extends AbstractWorkflowSupportPlugin {

}
