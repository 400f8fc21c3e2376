// Stand-in for the host platform's AbstractEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;

/**
 * A row of one engine entity held as field values (field names as the entity layer knows them),
 * loaded and saved through the entity helpers of the stand-in database. Values of fields that the
 * entity's table has no column for live on the bean only.
 */
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Supplier<AbstractEntity>> TYPES = new HashMap<>();

    static {
        TYPES.put("wf_execution", ExecutionEntityImpl::new);
        TYPES.put("wf_task", TaskEntityImpl::new);
        TYPES.put("wf_identitylink", IdentityLinkEntity::new);
        TYPES.put("wf_hicomment", CommentEntityImpl::new);
        TYPES.put("wf_hiactinst", HistoricActivityInstanceEntity::new);
        TYPES.put("wf_hiprocinst", HistoricProcessInstanceEntity::new);
        TYPES.put("wf_hitaskinst", HistoricTaskInstanceEntity::new);
        TYPES.put("wf_processdefinition", ProcessDefinitionEntity::new);
        TYPES.put("wf_model", ModelEntity::new);
        TYPES.put("wf_resource", ResourceEntity::new);
        TYPES.put("wf_job", JobEntity::new);
        TYPES.put("evt_job", EvtJobEntity::new);
    }

    private final String entityNumber;
    protected Map<String, Object> values = new HashMap<>();

    protected AbstractEntity(String entityNumber) {
        this.entityNumber = entityNumber;
    }
    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    public void set(String field, Object value) {
        values.put(field.toLowerCase(), value);
    }

    public Long getId() {
        return getLongValue("id");
    }

    public void setId(Long id) {
        set("id", id);
    }

    protected Long getLongValue(String field) {
        Object v = get(field);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? null : Long.valueOf(v.toString().trim());
    }

    protected String getStringValue(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    protected Date getDateValue(String field) {
        return (Date) get(field);
    }

    protected ILocaleString getLocaleValue(String field) {
        Object v = get(field);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
    }

    protected <T extends AbstractEntity> T copyTo(T target) {
        target.values = new HashMap<>(values);
        return target;
    }

    @Override
    public String toString() {
        return entityNumber + values;
    }

    public static boolean isEngineEntity(String entityNumber) {
        return TYPES.containsKey(entityNumber);
    }

    /** Loads one row of the entity by id, with the given fields (every field when none are named). */
    public static <T extends AbstractEntity> T load(String entityNumber, Object id, String... selectFields) {
        List<T> list = find(entityNumber, new QFilter[] {new QFilter("id", "=", id)}, null, selectFields);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractEntity> List<T> find(String entityNumber, QFilter[] filters, String orderBy,
            String... selectFields) {
        String select = String.join(",", selectFields);
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityNumber, select, filters, orderBy);
        List<T> list = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            AbstractEntity e = TYPES.get(entityNumber).get();
            if (select.isEmpty()) {
                e.values.putAll(row.values());
            }
            for (String field : select.isEmpty() ? new String[0] : select.split(",")) {
                e.set(field.trim(), row.get(field.trim()));
            }
            e.set("id", row.getPkValue());
            list.add((T) e);
        }
        return list;
    }

    /** Inserts the bean's row, or updates it when a row with its id exists; values without a column are kept on the bean only. */
    public static void save(AbstractEntity e) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(e.entityNumber);
        e.values.forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[] {row});
        e.set("id", row.getPkValue());
    }
}
