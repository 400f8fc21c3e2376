// Stand-in for the host platform's WorkflowNetworkConfigProperties: holds only what this project calls.
package kd.bos.message.config;

public class WorkflowNetworkConfigProperties {
    public static String getTodoErrorDocumentUrl() {
        return System.getProperty("kd.wf.todoErrorDocumentUrl", "");
    }
}
