// Stand-in for the host platform's DataModel: holds only what this project calls.
package kd.bos.entity.datamodel;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;

    // a form's own data, not bound to an entity
    public DataModel() {
        this(new DynamicObject(null));
    }

    // the data of a bill, e.g. one loaded through BusinessDataServiceHelper
    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    // A text typed into a localized field is its text in the current locale.
    @Override
    public void setValue(String key, Object value) {
        Object current = dataEntity.get(key);
        if (current instanceof ILocaleString && value instanceof String) {
            ((ILocaleString) current).put(RequestContext.get().getLang().name(), (String) value);
        } else {
            dataEntity.set(key, value);
        }
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
    }

    // adds an empty row to the entry; the answer is its index
    @Override
    public int createNewEntryRow(String key) {
        DynamicObjectCollection rows = getEntryEntity(key);
        rows.add(new DynamicObject(null));
        return rows.size() - 1;
    }
}
