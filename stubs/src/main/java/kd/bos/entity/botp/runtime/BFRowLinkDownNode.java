// Stand-in for the host platform's BFRowLinkDownNode: holds only what this project calls.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BFRowLinkDownNode {
    private final String entityNumber;
    private final Long billId;
    private final List<BFRowLinkDownNode> targetNodes = new ArrayList<>();

    public BFRowLinkDownNode(String entityNumber, Long billId) {
        this.entityNumber = entityNumber;
        this.billId = billId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getBillId() {
        return billId;
    }

    // the bills linked downstream of this one
    public List<BFRowLinkDownNode> getTargetNodes() {
        return targetNodes;
    }
}
