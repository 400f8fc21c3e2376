/*
 * Plain bean for one control entry of a TipsData, with getters and setters only; the setter keeps
 * the given link list itself.
 */
package kd.bos.workflow.testing.tips;

import java.util.List;

/**
 * The tip of one control: the control's name and key, the cleaned tip text and its links.
 */
public class ControlData {

    private String controlName;

    private String controlNumber;

    /**
     * The text that the LinkData index values point into.
     */
    private String content;

    /**
     * Links found in content; each LinkData's index places it within that text.
     */
    private List<LinkData> linkDataList;

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public String getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<LinkData> getLinkDataList() {
        return linkDataList;
    }

    public void setLinkDataList(List<LinkData> linkDataList) {
        this.linkDataList = linkDataList;
    }
}
