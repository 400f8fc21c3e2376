/*
 * Returned by an executor run: the state tells whether work remains, and require carries the
 * cursor to pass into the next run's param.
 */
package kd.bos.workflow.support.model;

import java.util.Map;

/**
 * 历史数据修复任务的结果：状态和下次运行的限定条件
 */
public class HistoryRepairTaskResult {

    /**
     * RepaireHiCommentExecutor sets only RUNNING or FINISHED.
     */
    private RepairTaskState state;

    private Map<String, Object> require;

    public RepairTaskState getState() {
        return state;
    }

    public void setState(RepairTaskState state) {
        this.state = state;
    }

    public Map<String, Object> getRequire() {
        return require;
    }

    public void setRequire(Map<String, Object> require) {
        this.require = require;
    }
}
