// Stand-in for the host platform's MonitorConfig: holds only what this project calls.
package kd.bos.monitor.config;

import kd.bos.monitor.home.NodeInfo;

public class MonitorConfig {

    private static final NodeInfo NODE = new NodeInfo();

    /** The node of this JVM. */
    public static NodeInfo getNodeInfo() {
        return NODE;
    }
}
