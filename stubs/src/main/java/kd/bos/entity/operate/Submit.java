// Stand-in for the host platform's Submit: holds only what this project calls.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {
}
