// Stand-in for the host platform's ProcessEngineConfigurationImpl: holds only what this project calls.
package kd.bos.workflow.engine.impl.cfg;

import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.workflow.engine.MessageService;
import kd.bos.workflow.engine.impl.persistence.deploy.ProcessDefinitionCache;
import kd.bos.workflow.engine.runtime.Clock;

/** The engine's configuration: its clock, process model cache, event job manager and message service. */
public class ProcessEngineConfigurationImpl {

    private final Clock clock = new Clock();
    private final ProcessDefinitionCache processDefinitionCache = new ProcessDefinitionCache();
    private final EvtJobManager evtJobManager = new EvtJobManager(this);
    private final MessageService messageService = new MessageService();

    public Clock getClock() {
        return clock;
    }

    public ProcessDefinitionCache getProcessDefinitionCache() {
        return processDefinitionCache;
    }

    public EvtJobManager getEvtJobManager() {
        return evtJobManager;
    }

    public MessageService getMessageService() {
        return messageService;
    }
}
