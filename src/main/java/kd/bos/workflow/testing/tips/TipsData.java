/*
 * Top of the tips model: one TipsData per form holds ControlData entries, which in turn hold
 * LinkData entries.
 */
package kd.bos.workflow.testing.tips;

import java.util.List;

/**
 * The tips of one form: its entity number, its name and the controls whose tips have text.
 */
public class TipsData {

    private String entityNumber;

    private String formName;

    /**
     * Null until set; the setter keeps the given list itself.
     */
    private List<ControlData> controlDataList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public List<ControlData> getControlDataList() {
        return controlDataList;
    }

    public void setControlDataList(List<ControlData> controlDataList) {
        this.controlDataList = controlDataList;
    }
}
