// Stand-in for the host platform's WorkFlowFormServiceHelper: holds only what this project calls.
package kd.bos.workflow.service;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class WorkFlowFormServiceHelper {
    // opens the add-sign form of the task on the view, with custom params "taskid" and "customnodeprop"
    public static void openAddSignView(String taskId, IFormView view, CloseCallBack closeCallBack,
        Map<String, Object> customNodeProp) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("addsign");
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("customnodeprop", customNodeProp);
        view.showForm(parameter);
    }
}
