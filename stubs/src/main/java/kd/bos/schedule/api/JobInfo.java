// Stand-in for the host platform's JobInfo: holds only what this project calls.
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {
    private String id;
    private String number;
    private String name;
    private String appId;
    private String scheduleId;
    private String taskClassname;
    private JobType jobType;
    private long runByUserId;
    private int timeout;
    private boolean runConcurrently;
    private Map<String, Object> params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRunConcurrently(boolean runConcurrently) {
        this.runConcurrently = runConcurrently;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
