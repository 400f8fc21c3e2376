// Stand-in for the host platform's AbstractBillPlugIn: holds only what this project calls.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
