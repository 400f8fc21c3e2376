/*
 * Bean for one link of a ControlData. The two Object setters return this, so code and index can be
 * chained, while setLinkName returns nothing.
 */
package kd.bos.workflow.testing.tips;

/**
 * One link of a tip: its code, its place in the tip text and its zh_CN name.
 */
public class LinkData {

    private Object linkCode;

    /**
     * Kept as Object, so any value type is stored as set and readers must cast it.
     */
    private Object index;

    private String linkName;

    public Object getLinkCode() {
        return linkCode;
    }

    public LinkData setLinkCode(Object linkCode) {
        this.linkCode = linkCode;
        return this;
    }

    public Object getIndex() {
        return index;
    }

    public LinkData setIndex(Object index) {
        this.index = index;
        return this;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }
}
