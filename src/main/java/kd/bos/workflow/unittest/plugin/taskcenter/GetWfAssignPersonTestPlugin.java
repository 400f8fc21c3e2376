/*
 * Before any operation runs, copies the process definition ID typed into textfield1 into the
 * operation's option variables under the key procdefid, where the operation can read it. It stops
 * without change when the field is empty or the operation or its option is null.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * UnitTest Plug-ins of Approval Page：操作执行前，将页面填写的流程定义ID传入操作参数
 */
public class GetWfAssignPersonTestPlugin extends AbstractFormPlugin{

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object procdefid = this.getModel().getValue("textfield1");
        if(WfUtils.isEmptyString(procdefid)) {
            return;
        }
        // The cast assumes the event source is a FormOperate.
        FormOperate operate = (FormOperate) args.getSource();
        if(null == operate) {
            return;
        }
        OperateOption option = operate.getOption();
        if(null == option) {
            return;
        }
        // The value is stored through toString, whatever type the field returned.
        option.setVariableValue("procdefid", procdefid.toString());
    }
    
}
