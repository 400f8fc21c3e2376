// Stand-in for the host platform's ProcessEngines: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

/**
 * The one engine of the stand-in. Operations that the project only asks of the engine are
 * recorded in REQUESTS as {operation name, arguments...}, so a test sees what was asked.
 */
public class ProcessEngines {

    public static final List<Object[]> REQUESTS = new CopyOnWriteArrayList<>();

    private static final ProcessEngine ENGINE = new ProcessEngine();

    public static ProcessEngine getDefaultProcessEngine() {
        return ENGINE;
    }

    static void record(String operation, Object... args) {
        Object[] request = new Object[args.length + 1];
        request[0] = operation;
        System.arraycopy(args, 0, request, 1, args.length);
        REQUESTS.add(request);
    }

    /** Forgets what the engine keeps in memory: requests, queued jobs, caches and the set clock. */
    public static void reset() {
        REQUESTS.clear();
        JobUtil.SENT.clear();
        EvtJobUtil.SENT.clear();
        WfCacheHelper.clear();
        WfUtils.OP_LOGS.clear();
        ENGINE.getProcessEngineConfiguration().getProcessDefinitionCache().clear();
        ENGINE.getProcessEngineConfiguration().getClock().setCurrentTime(null);
    }
}
