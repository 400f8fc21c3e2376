// Stand-in for the host platform's QueryServiceHelper: holds only what this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.StandInEntities;
import kd.bos.orm.query.QFilter;

// A negative top means no limit.
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        return query(entityNumber, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters, String orderBy, int top) {
        return StandInEntities.query(entityNumber, selectFields, filters, orderBy, top);
    }

    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityNumber, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject o : query(entityNumber, selectFields, filters, orderBy, top)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String f : selectFields.split(",")) {
                row.put(f.trim(), o.get(f));
            }
            rows.add(new Row(row));
        }
        return new DataSet(rows);
    }

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !StandInEntities.find(entityNumber, filters, null, 1).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entityNumber, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        StandInEntities.find(entityNumber, filters, orderBy, top).forEach(o -> ids.add(o.getPkValue()));
        return ids;
    }
}
