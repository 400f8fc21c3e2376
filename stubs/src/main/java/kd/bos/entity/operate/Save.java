// Stand-in for the host platform's Save: holds only what this project calls.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
}
