// Stand-in for the host platform's ServiceFactory: holds only what this project calls.
package kd.bos.workflow.service.impl;

/** The workflow application's services, as the platform's service factory serves them. */
public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return kd.bos.service.ServiceFactory.getService(type);
    }
}
