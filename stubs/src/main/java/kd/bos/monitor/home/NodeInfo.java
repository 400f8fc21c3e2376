// Stand-in for the host platform's NodeInfo: holds only what this project calls.
package kd.bos.monitor.home;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/** This JVM as a node: cluster and app name from the system properties clusterName and appName. */
public class NodeInfo {

    private final String clusterName = System.getProperty("clusterName", "local");
    private final String appName = System.getProperty("appName", "wf");
    private final String instanceId;
    private final String ip;
    private final String hostIp;
    private final Date startTime;

    public NodeInfo() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        instanceId = runtime.getName();
        startTime = new Date(runtime.getStartTime());
        String address;
        try {
            address = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress().getHostAddress();
        }
        ip = address;
        hostIp = System.getenv().getOrDefault("HOST_IP", address);
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getAppName() {
        return appName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIp() {
        return ip;
    }

    public String getHostIp() {
        return hostIp;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getNodePath() {
        return "/" + clusterName + "/" + appName + "/" + instanceId;
    }
}
