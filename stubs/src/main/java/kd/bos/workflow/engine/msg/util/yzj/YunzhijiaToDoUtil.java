// Stand-in for the host platform's YunzhijiaToDoUtil: holds only what this project calls.
package kd.bos.workflow.engine.msg.util.yzj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class YunzhijiaToDoUtil {
    // One to-do per receiver; a to-do without user ids stays one (its receivers are in its params).
    public static List<ToDoInfo> rebuildToDoInfo(ToDoInfo info) {
        List<ToDoInfo> rebuilt = new ArrayList<>();
        if (info.getUserIds() == null || info.getUserIds().isEmpty()) {
            rebuilt.add(info.copyFor(new ArrayList<>()));
            return rebuilt;
        }
        for (Long userId : info.getUserIds()) {
            rebuilt.add(info.copyFor(new ArrayList<>(Collections.singletonList(userId))));
        }
        return rebuilt;
    }
}
