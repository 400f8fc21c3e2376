/*
 * Holds what a HistoryRepairTaskExecutor reads on one run. RepaireHiCommentExecutor, for example,
 * takes its id cursor from require and creates the map when it is null.
 */
package kd.bos.workflow.support.model;

import java.util.Map;

/**
 * 历史数据修复任务的参数：每批数量、批次数和上次运行留下的限定条件
 */
public class HistoryRepairTaskParam {

    /**
     * Rows per batch; a batch that comes back shorter than this ends the work.
     */
    private int limitSize;

    /**
     * Upper bound on batches in one run; zero runs none.
     */
    private int times;

    private Map<String, Object> require;

    public int getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public Map<String, Object> getRequire() {
        return require;
    }

    public void setRequire(Map<String, Object> require) {
        this.require = require;
    }
}
