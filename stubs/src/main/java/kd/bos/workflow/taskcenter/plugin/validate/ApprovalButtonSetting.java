// Stand-in for the host platform's ApprovalButtonSetting: holds only what this project calls.
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Plain holder for one approval button's key, parent key, localized title, order, dropdown flag
 * and colors; setters store values unchecked, and key has no getter.
 */
public class ApprovalButtonSetting {
    private String key;
    private String parentKey;
    private LocaleString title;
    private int seq;
    private boolean dropdownItem;
    private String backColor;
    private String foreColor;

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isDropdownItem() {
        return dropdownItem;
    }

    public void setDropdownItem(boolean dropdownItem) {
        this.dropdownItem = dropdownItem;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
