// Stand-in for the host platform's ServiceFactory: holds only what this project calls.
package kd.bos.service;

import kd.bos.workflow.service.impl.WorkflowServiceImpl;

/** The platform's services by interface; the stand-in serves the workflow service. */
public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        Object service = WorkflowServiceImpl.getInstance();
        if (!type.isInstance(service)) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        return type.cast(service);
    }
}
