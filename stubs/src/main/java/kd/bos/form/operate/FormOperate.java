// Stand-in for the host platform's FormOperate: holds only what this project calls.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final OperateOption option = new OperateOption();

    public OperateOption getOption() {
        return option;
    }
}
