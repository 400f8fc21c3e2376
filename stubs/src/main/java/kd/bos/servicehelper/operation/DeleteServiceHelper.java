// Stand-in for the host platform's DeleteServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityType;
import kd.bos.entity.StandInEntities;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityNumber, QFilter[] filters) {
        return StandInEntities.delete(entityNumber, filters);
    }

    // The rows of the entity (or entry entity) with these primary keys.
    public static int delete(EntityType type, Object[] pks) {
        return StandInEntities.delete(type, pks);
    }
}
