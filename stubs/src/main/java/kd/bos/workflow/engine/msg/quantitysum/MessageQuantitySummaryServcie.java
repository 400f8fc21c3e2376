// Stand-in for the host platform's MessageQuantitySummaryServcie: holds only what this project calls.
package kd.bos.workflow.engine.msg.quantitysum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageQuantitySummaryServcie {
    // The summaries stored so far, for a test to read (and clear).
    public static final List<QuantitySummaryInfo> STORED = Collections.synchronizedList(new ArrayList<>());

    public void storeCommandContextQuantitySummaryInfos(List<QuantitySummaryInfo> infos) {
        STORED.addAll(infos);
    }
}
