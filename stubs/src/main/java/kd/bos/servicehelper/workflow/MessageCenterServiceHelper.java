// Stand-in for the host platform's MessageCenterServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    // The messages sent so far, for a test to read (and clear).
    public static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    public static void batchSendMessages(List<MessageInfo> messages) {
        SENT.addAll(messages);
    }
}
