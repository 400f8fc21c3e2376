// Stand-in for the host platform's SaveServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.StandInEntities;

public class SaveServiceHelper {
    // Inserts or updates each object's row; an object without id gets a new one.
    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            StandInEntities.save(o);
        }
        return objs;
    }
}
