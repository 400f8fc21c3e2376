// Stand-in for the host platform's RuntimeService: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;

/** Running process instances, their participants and jobs. */
public class RuntimeService {

    /**
     * One new, unsaved "trigger-process" job per bill; its configuration holds the operation, the
     * definition asked for (null: whichever matches the bill) and the variables.
     */
    public List<JobEntity> tryTriggerProcess(DynamicObject[] bills, String operation, Long processDefinitionId,
            Map<String, Object> variables) {
        List<JobEntity> jobs = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> configuration = new LinkedHashMap<>();
            configuration.put("operation", operation);
            configuration.put("processDefinitionId", processDefinitionId);
            configuration.put("variables", variables);
            JobEntity job = new JobEntity();
            job.set("businesskey", String.valueOf(bill.getPkValue()));
            job.set("jobhandlertype", "trigger-process");
            job.set("jobhandlerconfiguration", JSON.toJSONString(configuration));
            job.setState(JobStateEnum.CREATED.getNumber());
            job.set("createdate", ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getClock()
                    .getCurrentTime());
            jobs.add(job);
        }
        return jobs;
    }

    /** The process instance: the execution whose id is the instance id. */
    public ExecutionEntity getProcessInstance(Long processInstanceId) {
        return AbstractEntity.load("wf_execution", processInstanceId);
    }

    public List<IdentityLinkEntity> getIdentityLinksByTaskId(Long taskId) {
        return AbstractEntity.find("wf_identitylink", new QFilter[] {new QFilter("taskid", "=", taskId)}, "id");
    }

    /** Business keys still marked as running a job for the entity although no execution of them is left. */
    public List<String> getEndRunningJobCache(String entityNumber) {
        List<String> ended = new ArrayList<>();
        Object running = WfCacheHelper.getCacheValue(WfCacheHelper.EXECUTING_JOB + entityNumber, 1);
        for (Object businessKey : running == null ? new ArrayList<>() : (Collection<?>) running) {
            if (!QueryServiceHelper.exists("wf_execution", new QFilter[] {new QFilter("businesskey", "=", businessKey),
                new QFilter("entitynumber", "=", entityNumber)})) {
                ended.add(businessKey.toString());
            }
        }
        return ended;
    }

    public void scheduleHandleFailedJobs() {
        ProcessEngines.record("scheduleHandleFailedJobs");
    }

    public void renovateWorkTransferRelatedData(Set<Long> processDefinitionIds) {
        ProcessEngines.record("renovateWorkTransferRelatedData", processDefinitionIds);
    }

    public void batchSubmitBill(int dataQuantity, String processDefinitionId) {
        ProcessEngines.record("batchSubmitBill", dataQuantity, processDefinitionId);
    }

    public void updateForBatchAutoImport(Date start, Date end, int userAmount) {
        ProcessEngines.record("updateForBatchAutoImport", start, end, userAmount);
    }
}
