// Stand-in for the host platform's ApprovalButtonSettingCustomEvent: holds only what this project calls.
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * Carries a fixed scene and a replaceable map of button lists; modified stays false until a
 * handler calls setModified.
 */
public class ApprovalButtonSettingCustomEvent extends CustomEventArgs {
    private final String scene;
    private Map<String, List<ApprovalButtonSetting>> buttonSettingMap;
    private boolean modified;

    public ApprovalButtonSettingCustomEvent(String key, String scene,
        Map<String, List<ApprovalButtonSetting>> buttonSettingMap) {
        super(key);
        this.scene = scene;
        this.buttonSettingMap = buttonSettingMap;
    }

    public String getScene() {
        return scene;
    }

    public Map<String, List<ApprovalButtonSetting>> getButtonSettingMap() {
        return buttonSettingMap;
    }

    public void setButtonSettingMap(Map<String, List<ApprovalButtonSetting>> buttonSettingMap) {
        this.buttonSettingMap = buttonSettingMap;
    }

    // whether the plug-in changed the buttons
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
