// Stand-in for the host platform's DynamicObject: holds only what this project calls.
package kd.bos.dataentity.entity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.StandInEntities;

// Property names are case-insensitive; a dotted path walks through reference fields ("x.id" is the id x holds).
// A plain object (type null) is keyed by the field strings a query selected.
public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }

    public Object get(String property) {
        String key = property.trim().toLowerCase(Locale.ROOT);
        if (values.containsKey(key)) {
            Object v = values.get(key);
            EntityType.Field f = type == null ? null : type.getProperty(key);
            if (v != null && f != null && f.ref != null && !(v instanceof DynamicObject)) {
                DynamicObject target = StandInEntities.loadById(f.ref, v);
                if (target != null) {
                    values.put(key, target);
                }
                return target;
            }
            return v;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String headKey = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            Object raw = values.get(headKey);
            if ("id".equals(rest) && !(raw instanceof DynamicObject) && values.containsKey(headKey)) {
                return raw;
            }
            Object head = get(headKey);
            return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
        }
        return null;
    }

    public void set(String property, Object value) {
        values.put(property.trim().toLowerCase(Locale.ROOT), value);
    }

    // Stand-in plumbing: the values as set, keyed by lower-case property name.
    public Map<String, Object> values() {
        return values;
    }

    // The entity name and the values, as the host shows the data.
    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String property) {
        Object v = scalar(property);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String property) {
        Object v = scalar(property);
        if (v == null || v.toString().isBlank()) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    // A text value (the config centre keeps dates as text) is parsed as yyyy-MM-dd[ HH:mm:ss[.SSS]].
    public Date getDate(String property) {
        Object v = get(property);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        return s.length() <= 10 ? java.sql.Date.valueOf(s) : Timestamp.valueOf(s);
    }

    // A reference field gives its id, unloaded.
    private Object scalar(String property) {
        String key = property.trim().toLowerCase(Locale.ROOT);
        Object v = values.containsKey(key) ? values.get(key) : get(key);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public ILocaleString getLocaleString(String property) {
        Object v = get(property);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String property) {
        Object v = get(property);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object v = get(property);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        set(property, rows);
        return rows;
    }
}
