// Stand-in for the host platform's ORM: holds only what this project calls.
package kd.bos.orm;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.StandInEntities;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return StandInEntities.newId();
    }

    // Plain objects keyed by the data set's column names.
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : ds) {
            DynamicObject o = new DynamicObject(null);
            for (Map.Entry<String, Object> e : row.toMap().entrySet()) {
                o.set(e.getKey(), e.getValue());
            }
            rows.add(o);
        }
        return rows;
    }
}
