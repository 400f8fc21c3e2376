// Stand-in for the host platform's RuntimeUtil: holds only what this project calls.
package kd.bos.workflow.engine.impl.util;

import java.util.Arrays;
import java.util.List;

/** Runtime helpers of the engine. */
public class RuntimeUtil {

    /** Job handler types that move a running process on (their jobs carry the flow). */
    private static final List<String> RUNNING_JOB_TYPES = Arrays.asList("async-continuation", "trigger-process",
            "timer-event");

    public static boolean isRunningJob(String jobHandlerType) {
        return RUNNING_JOB_TYPES.contains(jobHandlerType);
    }
}
