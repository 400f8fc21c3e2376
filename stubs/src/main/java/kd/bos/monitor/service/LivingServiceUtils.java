// Stand-in for the host platform's LivingServiceUtils: holds only what this project calls.
package kd.bos.monitor.service;

import kd.bos.monitor.home.NodeInfo;

public class LivingServiceUtils {

    public static boolean isInstanceAlive(String instanceId) {
        for (NodeInfo node : MonitorServerService.getAllNodes()) {
            if (node.getInstanceId().equals(instanceId)) {
                return true;
            }
        }
        return false;
    }
}
