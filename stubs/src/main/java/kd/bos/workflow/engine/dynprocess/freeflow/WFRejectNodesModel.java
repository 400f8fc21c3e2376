// Stand-in for the host platform's WFRejectNodesModel: holds only what this project calls.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFRejectNodesModel {

    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
