// Stand-in for the host platform's DataModel: holds only what this project calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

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

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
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
