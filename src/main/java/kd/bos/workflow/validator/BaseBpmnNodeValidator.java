/*
 * Base for validators that check one BPMN node or sequence flow of a testing run. validateNode
 * stores the testing plan ID, logs a start message, calls the subclass's validate, then logs a
 * green success message; both messages are recorded against the plan through BpmnNodeValidateUtil.
 * The helper methods rebuild an execution positioned at a historic activity. They clone the stored
 * execution, or, when the lookup returns null, build a process-level and a child execution from
 * the historic process instance. Subclasses share the entity validators in the protected fields
 * and the cached terminal flag.
 */
package kd.bos.workflow.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.utils.DateUtils;
import kd.bos.workflow.engine.impl.persistence.entity.cases.TestingPathEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.validation.validator.util.BpmnNodeValidateUtil;
import kd.bos.workflow.validator.entity.CommentEntityValidator;
import kd.bos.workflow.validator.entity.DynamicResourceEntityValidator;
import kd.bos.workflow.validator.entity.ExecutionEntityValidator;
import kd.bos.workflow.validator.entity.HistoricActivityEntityValidator;
import kd.bos.workflow.validator.entity.HistoricProcessInstanceEntityValidator;
import kd.bos.workflow.validator.entity.HistoricUserActInstEntityValidator;
import kd.bos.workflow.validator.entity.IdentityLinkEntityValidator;
import kd.bos.workflow.validator.entity.TaskEntityValidator;
import kd.bos.workflow.validator.entity.VariableEntityValidator;

public abstract class BaseBpmnNodeValidator extends AbstractWorkflowValidator {

    /**
     * Filled lazily by isProcessTerminal and never reset in this class, so the first process
     * instance asked about decides the answer for this validator's lifetime.
     */
    private Boolean terminal;

    /**
     * Set at the start of each validateNode call because both log methods record under this ID.
     */
    private Long testingPlanId;

    /**
     * One instance of each entity validator per node validator, available to subclasses.
     */
    protected ExecutionEntityValidator executionEntityValidator = new ExecutionEntityValidator();
    protected TaskEntityValidator taskEntityValidator = new TaskEntityValidator();
    protected IdentityLinkEntityValidator participantValidator = new IdentityLinkEntityValidator();
    protected CommentEntityValidator commentEntityValidator = new CommentEntityValidator();
    protected VariableEntityValidator variableEntityValidator = new VariableEntityValidator();
    protected HistoricActivityEntityValidator historicActivityValidator = new HistoricActivityEntityValidator();
    protected HistoricUserActInstEntityValidator historicUserActInstValidator = new HistoricUserActInstEntityValidator();
    protected HistoricProcessInstanceEntityValidator historicProcInstValidator = new HistoricProcessInstanceEntityValidator();
    protected DynamicResourceEntityValidator dynamicResourceValidator = new DynamicResourceEntityValidator();

    /**
     * Loads the execution from wf_execution by the activity's execution ID and delegates; if the
     * lookup returns null, the overload rebuilds the execution from the historic process instance.
     */
    protected ExecutionEntity getClonedExecution(HistoricActivityInstanceEntity activityInstance) {
        ExecutionEntityImpl execution = (ExecutionEntityImpl) repositoryService.findEntityById(activityInstance.getExecutionId(), "wf_execution");
        return getClonedExecution(execution, activityInstance);
    }

    protected ExecutionEntity getClonedExecution(ExecutionEntity execution, HistoricActivityInstanceEntity activityInstance) {
        ExecutionEntityImpl clonedExecution = null;
        if (execution == null) {
            // 执行已不存在时，由历史流程实例重建
            HistoricProcessInstanceEntity hisProcessInstance = (HistoricProcessInstanceEntity) repositoryService.findEntityById(activityInstance.getProcessInstanceId(), "wf_hiprocinst");
            clonedExecution = getExecutionFromHistoricProcess(hisProcessInstance);
        } else {
            // The stored execution is cloned before the fields below are overwritten on the
            // result.
            clonedExecution = ((ExecutionEntityImpl) execution).clone();
        }
        String activityId = activityInstance.getActivityId();

        // These setters position the result at the historic activity. A rebuilt execution would
        // otherwise have no ID, and its activity would be the process end activity set by
        // setExecutionProperties.
        clonedExecution.setActivityId(activityId);
        clonedExecution.setCurrentActInstId(activityInstance.getId());
        clonedExecution.setCurrentTaskId(activityInstance.getTaskId());
        clonedExecution.setId(activityInstance.getExecutionId());

        return clonedExecution;
    }

    /**
     * Builds a runtime TaskEntity from a historic task through the TaskEntityImpl constructor.
     */
    protected TaskEntity getTaskEntityFromHistoricTask(HistoricTaskInstanceEntity hisTask) {
        return new TaskEntityImpl(hisTask);
    }

    /**
     * Creates an active, non-scope child execution. Its parent and process instance are the same
     * freshly built process-level execution, and it receives the same historic fields; its ID is
     * assigned later in getClonedExecution.
     */
    protected ExecutionEntityImpl getExecutionFromHistoricProcess(HistoricProcessInstanceEntity hisProcess) {
        ExecutionEntityImpl execution = new ExecutionEntityImpl();

        ExecutionEntity processExecution = getProcessExecutionFromHistoricProcess(hisProcess);
        execution.setActive(true);
        execution.setScope(false);
        execution.setParent(processExecution);
        execution.setProcessInstance(processExecution);

        setExecutionProperties(execution, hisProcess);
        return execution;
    }

    /**
     * The process-level execution is a scope whose ID is the historic process instance ID.
     */
    protected ExecutionEntityImpl getProcessExecutionFromHistoricProcess(HistoricProcessInstanceEntity hisProcess) {
        ExecutionEntityImpl processExecution = new ExecutionEntityImpl();
        processExecution.setScope(true);
        processExecution.setId(hisProcess.getId());
        setExecutionProperties(processExecution, hisProcess);
        return processExecution;
    }

    /**
     * Copies definition, business and organisation fields from the historic process. Name,
     * description, activity name, subject and entraBillName are copied only when non-null;
     * otherwise the execution keeps its current value.
     */
    private void setExecutionProperties(ExecutionEntity execution, HistoricProcessInstanceEntity hisProcess) {
        execution.setBusinessKey(hisProcess.getBusinessKey());
        execution.setProcessDefinitionId(hisProcess.getProcessDefinitionId());
        execution.setProcessDefinitionKey(hisProcess.getProcessDefinitionKey());
        execution.setProcessDefinitionName(hisProcess.getProcessDefinitionName());
        execution.setProcessDefinitionVersion(hisProcess.getProcessDefinitionVersion());
        execution.setDeploymentId(hisProcess.getDeploymentId());
        execution.setProcessInstanceId(hisProcess.getProcessInstanceId());
        execution.setDeleteReason(hisProcess.getDeleteReason());
        if (hisProcess.getName() != null) {
            execution.setName(hisProcess.getName());
        }
        if (hisProcess.getDescription() != null) {
            execution.setDescription(hisProcess.getDescription());
        }
        execution.setStartUserId(hisProcess.getStartUserId());

        // The historic end activity becomes the current activity. getClonedExecution overrides it
        // on the child, but the process-level execution keeps it.
        execution.setActivityId(hisProcess.getEndActivityId());

        if (hisProcess.getActivityName() != null) {
            execution.setActivityName(hisProcess.getActivityName());
        }

        if (hisProcess.getSubject() != null) {
            execution.setSubject(hisProcess.getSubject());
        }

        if (hisProcess.getEntraBillName() != null) {
            execution.setEntraBillName(hisProcess.getEntraBillName());
        }

        execution.setEntityNumber(hisProcess.getEntitynumber());
        execution.setBillNo(hisProcess.getBillNo());
        execution.setBusinessKey(hisProcess.getBusinessKey());

        execution.setSchemeId(hisProcess.getSchemeId());
        execution.setMainOrgId(hisProcess.getMainOrgId());

        execution.setOrgUnit(hisProcess.getOrgUnit());
        execution.setTestingPlanId(hisProcess.getTestingPlanId());
        execution.setBizApp(hisProcess.getBizApp());
    }

    /**
     * 节点校验
     *
     * @param activityInstance
     * @param pathItem
     * @param testingPlanId
     */
    public void validateNode(HistoricActivityInstanceEntity activityInstance, TestingPathEntity pathItem, Long testingPlanId) {
        // The plan ID must be set first because both log methods use it. afterValidate runs only
        // if validate returns normally, so an exception leaves the start message without a success
        // message.
        this.setTestingPlanId(testingPlanId);
        beginValidate(activityInstance);
        validate(activityInstance, pathItem);
        afterValidate(activityInstance);
    }

    protected void beginValidate(HistoricActivityInstanceEntity activityInstance) {
        StringBuilder sb = new StringBuilder();
        // Sequence flows are identified in the log by activity ID, other nodes by activity name.
        if ("SequenceFlow".equals(activityInstance.getActivityType())) {
            sb.append("[").append(DateUtils.getDateTime()).append("]").append(ResManager.loadKDString("开始校验 连线 ", "BaseBpmnNodeValidator_6", "bos-wf-unittest", new Object[0])).append(activityInstance.getActivityId());
        } else {
            sb.append("[").append(DateUtils.getDateTime()).append("]").append(ResManager.loadKDString("开始校验 ", "BaseBpmnNodeValidator_1", "bos-wf-unittest", new Object[0])).append(activityInstance.getActivityName()).append(ResManager.loadKDString(" 节点", "BaseBpmnNodeValidator_2", "bos-wf-unittest", new Object[0]));
        }
        BpmnNodeValidateUtil.recordValidateInfo(getTestingPlanId(), sb.toString());
    }

    protected abstract void validate(HistoricActivityInstanceEntity activityInstance, TestingPathEntity pathItem);

    protected void afterValidate(HistoricActivityInstanceEntity activityInstance) {
        StringBuilder sb = new StringBuilder();
        if ("SequenceFlow".equals(activityInstance.getActivityType())) {
            // In the format, %1$s opens a green paragraph, %2$s is the flow ID and %3$s closes the
            // paragraph; the node branch below uses the activity name instead.
            sb.append(String.format(ResManager.loadKDString("%1$s连线 %2$s 校验成功。%3$s", "BaseBpmnNodeValidator_3", "bos-wf-unittest", new Object[0]), "<p style=\"color:green;\">", activityInstance.getActivityId(), "</p>"));
        } else {
            sb.append(String.format(ResManager.loadKDString("%1$s%2$s 节点校验成功。%3$s", "BaseBpmnNodeValidator_5", "bos-wf-unittest", new Object[0]), "<p style=\"color:green;\">", activityInstance.getActivityName(), "</p>"));
        }
        BpmnNodeValidateUtil.recordValidateInfo(getTestingPlanId(), sb.toString());
    }

    /**
     * Reads only endTime of the historic process; a non-null end time means the process has
     * finished.
     */
    public boolean isProcessTerminal(Long procInstanceId) {
        // After the first call the cached flag is returned, even if a different process instance
        // ID is passed.
        if (terminal == null) {
            HistoricProcessInstanceEntity hisProcInst = (HistoricProcessInstanceEntity) repositoryService.findEntityById(procInstanceId, "wf_hiprocinst", "endTime");
            terminal = hisProcInst.getEndTime() != null;
        }
        return terminal;
    }

    public Long getTestingPlanId() {
        return testingPlanId;
    }

    public void setTestingPlanId(Long testingPlanId) {
        this.testingPlanId = testingPlanId;
    }
}
