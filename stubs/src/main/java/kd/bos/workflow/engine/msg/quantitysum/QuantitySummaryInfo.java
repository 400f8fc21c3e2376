// Stand-in for the host platform's QuantitySummaryInfo: holds only what this project calls.
package kd.bos.workflow.engine.msg.quantitysum;

public class QuantitySummaryInfo {
    private final Long userId;
    private final String dataType;
    private final String billType;
    private int quantitysum;

    public QuantitySummaryInfo(Long userId, String dataType, String billType, int quantitysum) {
        this.userId = userId;
        this.dataType = dataType;
        this.billType = billType;
        this.quantitysum = quantitysum;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getBillType() {
        return billType;
    }

    public int getQuantitysum() {
        return quantitysum;
    }

    public void setQuantitysum(int quantitysum) {
        this.quantitysum = quantitysum;
    }
}
