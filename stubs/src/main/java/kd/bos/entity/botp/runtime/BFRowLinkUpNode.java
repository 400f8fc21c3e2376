// Stand-in for the host platform's BFRowLinkUpNode: holds only what this project calls.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BFRowLinkUpNode {
    private final String entityNumber;
    private final Long billId;
    private final List<BFRowLinkUpNode> sourceNodes = new ArrayList<>();

    public BFRowLinkUpNode(String entityNumber, Long billId) {
        this.entityNumber = entityNumber;
        this.billId = billId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getBillId() {
        return billId;
    }

    // the bills linked upstream of this one
    public List<BFRowLinkUpNode> getSourceNodes() {
        return sourceNodes;
    }
}
