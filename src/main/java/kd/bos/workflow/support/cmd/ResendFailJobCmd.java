/*
 * Resets one failed job or event job to the CREATED state and queues it to run again, returning
 * TRUE when the record was found and FALSE otherwise. The "jobId", "dataSource" and "type" entries
 * of the params map pick the record. When a data source is given that is not "dbRoute_wf", the job
 * is read and written through a singleton DAO against that data source and sent at once. In every
 * other case it goes through the command context's entity managers. Type "0" means a job and "1"
 * an event job, and any other type logs and returns FALSE.
 */
package kd.bos.workflow.support.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.EvtJobDAO;
import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.dataentity.TypesContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobDAO;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.jobexecutor.ScheduleJobAddedNotification;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class ResendFailJobCmd implements Command<Boolean>, Serializable {

	private static final long serialVersionUID = 1L;

	protected Log logger = LogFactory.getLog(ResendFailJobCmd.class);

	protected Map<String, Object> params;

	public ResendFailJobCmd(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public Boolean execute(CommandContext commandContext) {
		String jobId = String.valueOf(params.get("jobId"));
		String datasource = String.valueOf(params.get("dataSource"));
		String type = String.valueOf(params.get("type"));

		// The match on "dbRoute_wf" ignores case, so "DBROUTE_WF" or an empty data source both
		// take the entity-manager path below.
		if (!"dbRoute_wf".equalsIgnoreCase(datasource) && !WfUtils.isEmpty(datasource)) {

			if ("0".equals(type)) {// job
				// The DAO is looked up, or registered on first use, as a shared singleton keyed by
				// its class name.
				JobDAO jobDao = (JobDAO) TypesContainer.getOrRegisterSingletonInstance(JobDAO.class.getName());
				JobEntity jobEntity = jobDao.findById(Long.parseLong(jobId), datasource);

				if (jobEntity == null) {
					return Boolean.FALSE;
				} else {
					// The state is set and written before the MQ send, so the stored row already
					// reads CREATED when the message is sent.
					jobEntity.setState(JobStateEnum.CREATED.getNumber());
					jobDao.update(datasource, jobEntity);
					logger.debug(String.format("job state-【%s】,resend job[%s] to mq", jobEntity.getState(), jobId));
					JobUtil.sendJobToMQ(jobEntity);
					return Boolean.TRUE;
				}
			} else if ("1".equals(type)) {// eventjob
				EvtJobDAO jobDao = (EvtJobDAO) TypesContainer.getOrRegisterSingletonInstance(EvtJobDAO.class.getName());
				EvtJobEntity evtJobEntity = jobDao.findById(Long.parseLong(jobId), datasource);

				if (evtJobEntity == null) {
					return Boolean.FALSE;
				} else {
					evtJobEntity.setState(JobStateEnum.CREATED.getNumber());
					jobDao.update(datasource, evtJobEntity);

					// sendMqDirect takes a list, so the single entity is wrapped in a one-element
					// list.
					List<EvtJobEntity> evtJobs = new ArrayList<EvtJobEntity>();
					evtJobs.add(evtJobEntity);

					logger.debug(String.format("job state-【%s】,resend eventjob [%s]", evtJobEntity.getState(), jobId));
					EvtJobUtil.sendMqDirect(evtJobs);
					return Boolean.TRUE;
				}
			} else {
				logger.debug(String.format(" type[%s] is invalid", type));
				return Boolean.FALSE;
			}
		} else {
			if ("0".equals(type)) {// job

				// Long.valueOf throws NumberFormatException for a non-numeric id, for example the
				// text "null" that String.valueOf gives when "jobId" is absent.
				JobEntity jobEntity = commandContext.getJobEntityManager().findById(Long.valueOf(jobId));
				if (jobEntity == null) {
					return Boolean.FALSE;
				} else {
					jobEntity.setState(JobStateEnum.CREATED.getNumber());
					JobEntity jobEntityupdate = commandContext.getJobEntityManager().update(jobEntity);

					logger.debug(String.format("job state-【%s】resend job[%s] to mq", jobEntityupdate.getState(), jobId));
					// A plain job is not sent here. It is handed to the command context as a close
					// listener.
					ScheduleJobAddedNotification jobAddedNotification = new ScheduleJobAddedNotification(jobEntity);
					commandContext.addCloseListener(jobAddedNotification);
					return Boolean.TRUE;
				}
			} else if ("1".equals(type)) {// eventjob

				EvtJobEntity evtJobEntity = commandContext.getEvtJobEntityManager()
						.findById(Long.valueOf(jobId));
				if (evtJobEntity == null) {
					return Boolean.FALSE;
				} else {

					evtJobEntity.setState(JobStateEnum.CREATED.getNumber());
					// The value returned by update is used only in the log line, and the entity
					// read above is the one that is sent.
					EvtJobEntity jobEntityupdate = commandContext.getEvtJobEntityManager().update(evtJobEntity);

					List<EvtJobEntity> evtJobs = new ArrayList<EvtJobEntity>();
					evtJobs.add(evtJobEntity);

					logger.debug(String.format("job state-【%s】,resend eventjob [%s]", jobEntityupdate.getState(), jobId));
					EvtJobUtil.sendMqDirect(evtJobs);

					return Boolean.TRUE;
				}
			} else {
				logger.debug(String.format(" type[%s] is invalid", type));
				return Boolean.FALSE;
			}
		}
	}
}
