// Stand-in for the host platform's BaseDataRefRecordInitTask: holds only what this project calls.
package kd.bos.workflow.bpmn.model.basedata;

public class BaseDataRefRecordInitTask {
}
