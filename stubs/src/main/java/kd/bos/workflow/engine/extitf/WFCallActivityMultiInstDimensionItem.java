// Stand-in for the host platform's WFCallActivityMultiInstDimensionItem: holds only what this project calls.
package kd.bos.workflow.engine.extitf;

public class WFCallActivityMultiInstDimensionItem {

    private final String label;
    private final long value;

    public WFCallActivityMultiInstDimensionItem(String label, long value) {
        this.label = label;
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
