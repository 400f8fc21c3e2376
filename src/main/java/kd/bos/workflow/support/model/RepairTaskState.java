/*
 * RepaireHiCommentExecutor sets only RUNNING and FINISHED.
 */
package kd.bos.workflow.support.model;

/**
 * 历史数据修复任务的状态
 */
public enum RepairTaskState {
    RUNNING, FINISHED, TOHANDLE, ERRORED
}
