// Stand-in for the host platform's HistoricProcessInstanceEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * A process instance as history keeps it (a row of wf_hiprocinst); ended once it has an end time.
 * The fields without a column of that table hold what was set on the bean.
 */
public class HistoricProcessInstanceEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public HistoricProcessInstanceEntity() {
        super("wf_hiprocinst");
    }

    public String getBusinessKey() {
        return getStringValue("businesskey");
    }

    public Long getProcessDefinitionId() {
        return getLongValue("processdefinitionid");
    }

    public String getProcessDefinitionKey() {
        return getStringValue("processdefinitionkey");
    }

    public String getProcessDefinitionName() {
        return getStringValue("processdefinitionname");
    }

    public Integer getProcessDefinitionVersion() {
        Long version = getLongValue("processdefinitionversion");
        return version == null ? null : version.intValue();
    }

    public Long getDeploymentId() {
        return getLongValue("deploymentid");
    }

    public Long getProcessInstanceId() {
        return getLongValue("processinstanceid");
    }

    public String getDeleteReason() {
        return getStringValue("deletereason");
    }

    public ILocaleString getName() {
        return getLocaleValue("name");
    }

    public String getDescription() {
        return getStringValue("description");
    }

    public Long getStartUserId() {
        return getLongValue("startuserid");
    }

    public String getEndActivityId() {
        return getStringValue("endactivityid");
    }

    public ILocaleString getActivityName() {
        return getLocaleValue("activityname");
    }

    public ILocaleString getSubject() {
        return getLocaleValue("subject");
    }

    public ILocaleString getEntraBillName() {
        return getLocaleValue("entrabillname");
    }

    public String getEntitynumber() {
        return getStringValue("entitynumber");
    }

    public String getBillNo() {
        return getStringValue("billno");
    }

    public Long getSchemeId() {
        return getLongValue("schemeid");
    }

    public Long getMainOrgId() {
        return getLongValue("mainorgid");
    }

    public Long getOrgUnit() {
        return getLongValue("orgunit");
    }

    public Long getTestingPlanId() {
        return getLongValue("testingplanid");
    }

    public String getBizApp() {
        return getStringValue("bizapp");
    }

    public Date getEndTime() {
        return getDateValue("endtime");
    }
}
