// Stand-in for the host platform's UpgradeResult: holds only what this project calls.
package kd.bos.service.upgrade;

public class UpgradeResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
