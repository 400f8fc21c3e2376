// Stand-in for the host platform's CommandContext: holds only what this project calls.
package kd.bos.workflow.engine.impl.interceptor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;

/**
 * The context one engine command runs in. The host creates it, runs the command and closes it;
 * closing tells the close listeners, in the order they were added.
 */
public class CommandContext {

    private final List<CommandContextCloseListener> closeListeners = new ArrayList<>();

    public JobEntityManager getJobEntityManager() {
        return new JobEntityManager();
    }

    public EvtJobManager getEvtJobEntityManager() {
        return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getEvtJobManager();
    }

    public void addCloseListener(CommandContextCloseListener listener) {
        closeListeners.add(listener);
    }

    public void close() {
        for (CommandContextCloseListener listener : closeListeners) {
            listener.closed(this);
        }
    }
}
