/*
 * Form plugin that drives batch updates of workflow tasks and their participants from four buttons
 * registered in initialize. The first button reads the form's entry rows and groups them by task.
 * It then loads each task, applies the rows' name, subject and participants to it, sends one batch
 * request to the workflow service and shows the returned message. Two more buttons send batches of
 * 100 and 101 bare tasks built in memory, and the fourth looks up one task by id; the workflow
 * callbacks only delegate or log.
 */
package kd.bos.workflow.task;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateResult;
import kd.bos.workflow.engine.task.TaskInfo;

public class BatchUpdateTaskPlugin extends AbstractFormPlugin implements ClickListener, IWorkflowPlugin {
    private static Log logger = LogFactory.getLog(BatchUpdateTaskPlugin.class);

    @Override
    public void initialize() {
        super.initialize();

        // Only these four control keys reach click(). A new button needs its key both here and in
        // the branch chain below.
        this.addClickListeners("buttonap", "buttonap1", "buttonap2", "buttonap3");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // The source is cast to Control to read its key, and the key picks one branch. A key
        // matching none of them does nothing.
        String key = ((Control) evt.getSource()).getKey();
        IWorkflowService service = ServiceFactory.getService(IWorkflowService.class);

        // 从表
        if ("buttonap".equals(key)) {
            // 组装从表中的数据
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");

            // 分组, 按照任务id分组
            Map<Long, List<DynamicObject>> rowsByTaskId = new HashMap<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                long taskid = dynamicObject.getLong("taskid");
                // computeIfAbsent creates the list the first time a task id is seen, so rows with
                // the same taskid end up together. The HashMap keeps no order, so tasks reach the
                // batch in an order unrelated to row order.
                rowsByTaskId.computeIfAbsent(taskid, k -> new ArrayList<>()).add(dynamicObject);
            }

            // 组装待更新的参数
            List<TaskAndParticipantBatchUpdateParams> paramList = new ArrayList<>(10);
            // One user-name map serves the whole batch and is keyed only by user id. If the same
            // user appears under two tasks, the row read later replaces the earlier formatter.
            Map<Long, ILocaleString> userFormatter = new HashMap<>(16);
            for (Map.Entry<Long, List<DynamicObject>> entry : rowsByTaskId.entrySet()) {

                // 查待办
                TaskInfo taskById = WorkflowServiceHelper.findTaskById(entry.getKey());
                // The cast requires the lookup to return a TaskEntity. Name and subject are then
                // set on this same object, which is the one handed to the params below.
                TaskEntity taskEntity = (TaskEntity)taskById;

                List<DynamicObject> taskRows = entry.getValue();
                List<Long> userIds = new ArrayList<>(10);

                // 待办数据
                for (DynamicObject dynamicObject : taskRows) {
                    // A user listed twice for one task is added twice, since a List keeps
                    // duplicates.
                    userIds.add(dynamicObject.getLong("userid"));
                    userFormatter.put(dynamicObject.getLong("userid"), new LocaleString(dynamicObject.getString("usernameformatter")));

                    // Each row overwrites name and subject, so for a task with rows A then B the
                    // task keeps B's values.
                    taskEntity.setName(new LocaleString(dynamicObject.getString("taskname")));
                    taskEntity.setSubject(new LocaleString(dynamicObject.getString("billsubject")));
                }

                // 组装参数
                TaskAndParticipantBatchUpdateParams taskAndParticipantBatchUpdateParams = new TaskAndParticipantBatchUpdateParams(taskById, userIds);
                paramList.add(taskAndParticipantBatchUpdateParams);
            }

            // One service call covers every task gathered above. With no entry rows the list
            // passed is empty.
            TaskAndParticipantBatchUpdateResult taskAndParticipantBatchUpdateResult = service.batchUpdateTaskInfoAndParticipant(paramList, userFormatter);

            this.getView().showTipNotification(taskAndParticipantBatchUpdateResult.getMessage());
        }

        // 更新100条TASK待办
        else if ("buttonap1".equals(key)) {
            // 组装 待更新的任务
            List<TaskAndParticipantBatchUpdateParams> paramList = new ArrayList<>(10);

            Map<Long, TaskAndParticipantBatchUpdateParams> params = new HashMap<>(16);
            for (int i = 0; i < 100; i++) {
                TaskEntityImpl taskEntity = new TaskEntityImpl();
                // Ids run from 111111 to 111210, one per iteration, and each task carries an empty
                // participant list.
                long id = 111111L + i;
                taskEntity.setId(id);
                params.put(id, new TaskAndParticipantBatchUpdateParams(taskEntity, new ArrayList<>(10)));

                paramList.add(new TaskAndParticipantBatchUpdateParams(taskEntity, new ArrayList<>(10)));
            }

            // The user-name map is null here, whereas the entry-row branch always passes a map.
            service.batchUpdateTaskInfoAndParticipant(paramList, null);

        }

        // 更新101条TASK待办
        else if ("buttonap2".equals(key)) {

            Map<Long, TaskAndParticipantBatchUpdateParams> params = new HashMap<>(16);

            // 组装最新待更新的参数
            List<TaskAndParticipantBatchUpdateParams> paramList = new ArrayList<>(10);
            // Ids 0 through 100 give 101 tasks, one more than the previous branch.
            for (long i = 0L; i < 101; i += 1) {
                TaskEntityImpl taskEntity = new TaskEntityImpl();
                taskEntity.setId(i);
                params.put(i, new TaskAndParticipantBatchUpdateParams(taskEntity, new ArrayList<>(10)));

                paramList.add(new TaskAndParticipantBatchUpdateParams(taskEntity, new ArrayList<>(10)));
            }

            service.batchUpdateTaskInfoAndParticipant(paramList, null);
        }

        else if ("buttonap3".equals(key)) {
            long taskid = 2210254337801959424L;
            TaskInfo taskById = WorkflowServiceHelper.findTaskById(taskid);
            taskById.getExecutionId();
        }
    }

    @Override
    public void notifys(List<AgentExecution> executions) {
        // Defers to the interface's default handling of a batch of executions.
        IWorkflowPlugin.super.notifys(executions);
    }

    public void notify(AgentExecution execution) {
        // User id and name come from the request context of the thread running the callback.
        logger.info("userId:"+ RequestContext.get().getCurrUserId()+" userName:"+RequestContext.get().getUserName());
    }
}
