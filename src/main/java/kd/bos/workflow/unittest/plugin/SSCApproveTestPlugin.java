/*
 * Bill plugin with two buttons that both work on the task id held in the "taskid" field. One asks
 * the workflow task service whether that task can take an add-sign and reports the answer as a
 * tip. The other builds a nested custom node property map and opens the add-sign view with a close
 * callback; closedCallBack recognises that callback by its action id and shows a success notice.
 */
package kd.bos.workflow.unittest.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.service.WorkFlowFormServiceHelper;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class SSCApproveTestPlugin extends AbstractBillPlugIn implements IWorkflowPlugin{
    public void initialize() {
        this.addClickListeners(new String[]{"canaddsign","showaddsignform"});
    }

    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
        // The cast assumes the event source is a Button; unboxing to long throws
        // NullPointerException on an empty "taskid" before either case runs.
        long taskId = (Long)this.getModel().getValue("taskid");
        switch(btn.getKey()){
            case "canaddsign":
                WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                // The workflow service is looked up through ServiceFactory on each click and asked
                // about the current task id only.
                boolean canAddSign = wfService.getTaskService().canAddSign(taskId);
                getView().showTipNotification(canAddSign?"can addSign":"can not addSign");
                break;
            case "showaddsignform":
                // Resulting map: allowRejectAndGoBack true, circulateModel {circulateWhenMatch:
                // true}, and advAppSchemeModel holding advAppSchemeWhenMatch true plus the
                // advAppSchemes and scAnalSchemes lists built below.
                Map<String, Object> customNodeProp = new HashMap<>(2);
                customNodeProp.put("allowRejectAndGoBack", true);
                Map<String,Object> circulateModel = new HashMap<>(2);
                circulateModel.put("circulateWhenMatch",true);
                customNodeProp.put("circulateModel",circulateModel);
                Map<String,Object> advAppSchemeModel = new HashMap<>(2);
                advAppSchemeModel.put("advAppSchemeWhenMatch",true);
                List<Map<String,Object>> advAppSchemes = new ArrayList<>(2);
                int advAppSchemesSize = 3;
                // Builds three schemes with ids 0, 1, 2 and number and text "a0", "a1", "a2"; the
                // initial capacity of 2 only affects growth.
                for(int i=0;i<advAppSchemesSize;i++){
                    Map<String,Object> advAppScheme = new HashMap<>(3);
                    advAppScheme.put("schemeId",i);
                    advAppScheme.put("schemeNumber","a"+i);
                    advAppScheme.put("showText","a"+i);
                    advAppSchemes.add(advAppScheme);
                }
                advAppSchemeModel.put("advAppSchemes",advAppSchemes);
                List<Map<String,Object>> scAnalSchemes = new ArrayList<>(3);
                advAppSchemesSize = 3;
                // The same size variable is reset to 3, giving scheme numbers and texts "b0",
                // "b1", "b2" with ids 0 to 2.
                for(int i=0;i<advAppSchemesSize;i++){
                    Map<String,Object> scAnalScheme = new HashMap<>();
                    scAnalScheme.put("schemeId",i);
                    scAnalScheme.put("schemeNumber","b"+i);
                    scAnalScheme.put("showText","b"+i);
                    scAnalSchemes.add(scAnalScheme);
                }
                advAppSchemeModel.put("scAnalSchemes",scAnalSchemes);
                customNodeProp.put("advAppSchemeModel",advAppSchemeModel);
                // The task id is passed as a string; the action id "openAddSignForm" must match
                // the one tested in closedCallBack for the notice to appear.
                WorkFlowFormServiceHelper.openAddSignView(taskId+"",getView(),new CloseCallBack(this,"openAddSignForm"),customNodeProp);
                break;
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The base handling runs for every callback before the add-sign action id is checked.
        super.closedCallBack(closedCallBackEvent);
        if(closedCallBackEvent.getActionId().equals("openAddSignForm")){
            getView().showSuccessNotification("addSign form closedCallback");

        }
    }
}
