// Stand-in for the host platform's EvtJobUtil: holds only what this project calls.
package kd.bos.bec.engine.impl.jobexecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;

/** Sends event jobs to the message queue; the stand-in queue is the list SENT, which tests read. */
public class EvtJobUtil {

    public static final List<EvtJobEntity> SENT = new CopyOnWriteArrayList<>();

    public static void sendMqDirect(List<EvtJobEntity> jobs) {
        SENT.addAll(jobs);
    }
}
