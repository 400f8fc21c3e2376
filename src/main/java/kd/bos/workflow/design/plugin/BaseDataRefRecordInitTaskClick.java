package kd.bos.workflow.design.plugin;

/**
 * Click class that the base data reference initialization job form is given by name (see
 * WorkflowBpmnModelPropertyPlugin.initBaseDataRef). The job form only records the name; no member
 * is called on it.
 */
public class BaseDataRefRecordInitTaskClick {
}
