// Stand-in for the host platform's ToDoInfo: holds only what this project calls.
package kd.bos.workflow.engine.msg.info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoInfo {
    private List<Long> userIds;
    private Map<String, Object> params;
    private String url;
    private String content;
    private Long taskId;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    // A copy for the given receivers, with its own params map.
    public ToDoInfo copyFor(List<Long> receivers) {
        ToDoInfo copy = new ToDoInfo();
        copy.userIds = receivers;
        copy.params = params == null ? null : new HashMap<>(params);
        copy.url = url;
        copy.content = content;
        copy.taskId = taskId;
        return copy;
    }
}
