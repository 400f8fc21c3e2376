// Stand-in for the host platform's MessageServiceUtil: holds only what this project calls.
package kd.bos.workflow.engine.msg;

import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;

public class MessageServiceUtil {
    private static final MessageQuantitySummaryServcie QUANTITY_SUMMARY = new MessageQuantitySummaryServcie();

    public static MessageQuantitySummaryServcie getMessageQuantitySummaryService() {
        return QUANTITY_SUMMARY;
    }
}
