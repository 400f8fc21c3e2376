// Stand-in for the host platform's BusinessDataServiceHelper: holds only what this project calls.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.StandInEntities;
import kd.bos.orm.query.QFilter;

// Loads whole entity objects (every field, localized texts and entries), whatever fields are named.
public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return StandInEntities.loadById(entityNumber, pk);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = StandInEntities.find(entityNumber, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entityNumber) {
        return StandInEntities.newObject(entityNumber);
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
        return load(entityNumber, selectFields, filters, null, -1);
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters, String orderBy) {
        return load(entityNumber, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters, String orderBy, int top) {
        return StandInEntities.find(entityNumber, filters, orderBy, top).toArray(new DynamicObject[0]);
    }
}
