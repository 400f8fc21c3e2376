/*
 * Defines one kind of history repair: each call does a bounded amount of work and returns the
 * state and the cursor for the next call.
 */
package kd.bos.workflow.support.service;

import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.HistoryRepairTaskResult;

/**
 * 历史数据修复任务的执行器
 */
public interface HistoryRepairTaskExecutor {

    HistoryRepairTaskResult execute(HistoryRepairTaskParam param) throws Exception;
}
