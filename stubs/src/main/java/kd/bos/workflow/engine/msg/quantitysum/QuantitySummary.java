// Stand-in for the host platform's QuantitySummary: holds only what this project calls.
package kd.bos.workflow.engine.msg.quantitysum;

public enum QuantitySummary {
    PLUS(1);

    private final int value;

    QuantitySummary(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
