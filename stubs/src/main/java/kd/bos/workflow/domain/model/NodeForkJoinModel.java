// Stand-in for the host platform's NodeForkJoinModel: holds only what this project calls.
package kd.bos.workflow.domain.model;

public class NodeForkJoinModel {

    private final String forkStructure;
    private final boolean forkNode;
    private final boolean joinNode;

    public NodeForkJoinModel(String forkStructure, boolean forkNode, boolean joinNode) {
        this.forkStructure = forkStructure;
        this.forkNode = forkNode;
        this.joinNode = joinNode;
    }

    public String getForkStructure() {
        return forkStructure;
    }

    public boolean isForkNode() {
        return forkNode;
    }

    public boolean isJoinNode() {
        return joinNode;
    }
}
