// Stand-in for the host platform's MonitorServerService: holds only what this project calls.
package kd.bos.monitor.service;

import java.util.ArrayList;

import kd.bos.monitor.config.MonitorConfig;
import kd.bos.monitor.home.NodeInfo;

public class MonitorServerService {

    /** This JVM is the one live node. */
    public static ArrayList<NodeInfo> getAllNodes() {
        ArrayList<NodeInfo> nodes = new ArrayList<>(1);
        nodes.add(MonitorConfig.getNodeInfo());
        return nodes;
    }
}
