package kd.bos.workflow.support.plugin;

/**
 * 历史流程清理配置插件
 */
public class CleanHistoricalProcessesDataPlugin extends AbstractWorkflowSupportPlugin {

}
