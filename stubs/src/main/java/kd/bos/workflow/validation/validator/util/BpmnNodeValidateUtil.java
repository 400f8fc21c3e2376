// Stand-in for the host platform's BpmnNodeValidateUtil: holds only what this project calls.
package kd.bos.workflow.validation.validator.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmnNodeValidateUtil {

    private static final Map<Long, List<String>> VALIDATE_INFOS = new HashMap<>();

    public static synchronized void recordValidateInfo(Long testingPlanId, String info) {
        VALIDATE_INFOS.computeIfAbsent(testingPlanId, k -> new ArrayList<>()).add(info);
    }

    /** The lines recorded for a testing plan, oldest first (stand-in plumbing, read by tests). */
    public static synchronized List<String> getValidateInfos(Long testingPlanId) {
        return new ArrayList<>(VALIDATE_INFOS.getOrDefault(testingPlanId, new ArrayList<>()));
    }
}
