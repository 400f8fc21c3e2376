// Stand-in plumbing (not a host type): entities as rows of the stand-in database, mapped by standin/entities.properties.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.bos.orm.query.QFilter;

public final class StandInEntities {
    private static final Map<String, String> MAP = new HashMap<>();
    private static final Set<String> SUFFIXES = Set.of("table", "route", "ref", "locale", "entry");
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    static {
        Properties p = new Properties();
        try (InputStream in = StandInEntities.class.getResourceAsStream("/standin/entities.properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.forEach((k, v) -> MAP.put(lower(k.toString()), lower(v.toString())));
    }

    private StandInEntities() {
    }

    // The one id generator of the stand-in (new rows, ORM.genLongId).
    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(lower(entity), StandInEntities::build);
    }

    // A new object of the entity: each localized field holds an empty OrmLocaleValue, as on a loaded object.
    public static DynamicObject newObject(String entity) {
        MainEntityType t = type(entity);
        DynamicObject o = new DynamicObject(t);
        t.fields.values().stream().filter(f -> f.locale).forEach(f -> o.set(f.name, new OrmLocaleValue()));
        return o;
    }

    /**
     * Every row of the table is loaded and filtered in Java by QFilter.matches, then sorted and
     * cut to top, where the platform's ORM puts filters, order and limit into the SQL.
     */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy, int top) {
        MainEntityType t = type(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (Row r : DB.queryDataSet(null, DBRoute.workflow, "select * from " + t.table)) {
            DynamicObject o = read(t, r.toMap());
            boolean match = true;
            for (int i = 0; filters != null && i < filters.length && match; i++) {
                match = filters[i] == null || filters[i].matches(o);
            }
            if (match) {
                rows.add(o);
            }
        }
        sort(rows, orderBy);
        return top >= 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
    }

    // Plain objects keyed by the selected field strings as written.
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject o : find(entity, filters, orderBy, top)) {
            DynamicObject p = new DynamicObject(null);
            for (String f : fields.split(",")) {
                if (!f.isBlank()) {
                    p.set(f, valueOf(o, f));
                }
            }
            result.add(p);
        }
        return result;
    }

    public static DynamicObject loadById(String entity, Object id) {
        MainEntityType t = type(entity);
        for (Row r : DB.queryDataSet(null, DBRoute.workflow, "select * from " + t.table + " where fid = ?", id)) {
            return read(t, r.toMap());
        }
        return null;
    }

    public static void save(DynamicObject o) {
        if (o.getDynamicObjectType() == null) {
            throw new IllegalArgumentException("a plain object has no entity to be saved to");
        }
        write(o.getDynamicObjectType(), o, null);
    }

    public static int delete(String entity, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        find(entity, filters, null, -1).forEach(o -> ids.add(o.getPkValue()));
        return delete(type(entity), ids.toArray());
    }

    // Rows of an entity by id (with their localized and entry rows), or entry rows by entry id.
    public static int delete(EntityType t, Object[] ids) {
        int n = 0;
        for (Object id : ids) {
            n += update("delete from " + t.table + " where " + key(t) + " = ?", id);
            if (!t.localeColumnTypes.isEmpty()) {
                update("delete from " + t.table + "_l where fid = ?", id);
            }
            for (EntityType e : t.entries.values()) {
                update("delete from " + e.table + " where fid = ?", id);
            }
        }
        return n;
    }

    // The value of a field or path as a query shows it: references as ids, localized texts in the current locale.
    public static Object valueOf(DynamicObject o, String path) {
        String key = lower(path.trim());
        return plain(o.values().containsKey(key) ? o.values().get(key) : o.get(key));
    }

    // Compares two non-null values as SQL Server would: numbers, dates and flags by value, text without trailing blanks.
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text
            }
        }
        return a.toString().stripTrailing().compareTo(b.toString().stripTrailing());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v instanceof Character ? v.toString() : v;
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> {
                Object x = valueOf(a, p[0]);
                Object y = valueOf(b, p[0]);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
            };
            order = order.thenComparing(p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c);
        }
        rows.sort(order);
    }

    private static MainEntityType build(String name) {
        MainEntityType t = new MainEntityType(name, MAP.getOrDefault(name + ".table", "t_" + name),
                MAP.getOrDefault(name + ".route", DBRoute.workflow.getRouteKey()));
        fill(t, name);
        MAP.forEach((k, v) -> {
            String[] p = k.split("\\.");
            if (p.length == 3 && p[0].equals(name) && p[2].equals("entry")) {
                EntityType e = new EntityType(p[1], v, t);
                fill(e, name + "." + p[1]);
                t.entries.put(p[1], e);
            }
        });
        return t;
    }

    // Fields: the table's columns (fid is id; fentryid is id of an entry row, whose fid is the parent) minus
    // the leading 'f', the columns of <table>_l as localized fields, then the mapping's exceptions (one column
    // may carry several fields).
    private static void fill(EntityType t, String path) {
        columns(t.table, t.columnTypes);
        columns(t.table + "_l", t.localeColumnTypes);
        Map<String, String> fieldOfColumn = new LinkedHashMap<>();
        for (String c : t.columnTypes.keySet()) {
            if (c.equals(key(t))) {
                fieldOfColumn.put(c, "id");
            } else if (t.parent == null || !c.equals("fid")) {
                fieldOfColumn.put(c, c.startsWith("f") ? c.substring(1) : c);
            }
        }
        Set<String> localeColumns = new LinkedHashSet<>(t.localeColumnTypes.keySet());
        localeColumns.removeAll(Set.of("fid", "flocaleid", "fpkid"));
        localeColumns.forEach(c -> fieldOfColumn.putIfAbsent(c, c.startsWith("f") ? c.substring(1) : c));
        int depth = path.split("\\.").length + 1;
        Set<String> mapped = new LinkedHashSet<>();
        MAP.forEach((k, v) -> {
            String[] p = k.split("\\.");
            if (k.startsWith(path + ".") && p.length == depth && !SUFFIXES.contains(p[depth - 1])) {
                fieldOfColumn.put(v, mapped.add(v) ? p[depth - 1] : fieldOfColumn.get(v) + "," + p[depth - 1]);
            }
        });
        fieldOfColumn.forEach((c, fs) -> {
            for (String f : fs.split(",")) {
                t.fields.put(f, new EntityType.Field(f, c, MAP.get(path + "." + f + ".ref"),
                        localeColumns.contains(c) || "true".equals(MAP.get(path + "." + f + ".locale"))));
            }
        });
    }

    private static void columns(String table, Map<String, Integer> into) {
        try (ResultSet rs = StandInDatabase.connection().getMetaData().getColumns(null, null, table.toUpperCase(Locale.ROOT), null)) {
            while (rs.next()) {
                if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
                    into.put(lower(rs.getString("COLUMN_NAME")), rs.getInt("DATA_TYPE"));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DynamicObject read(EntityType t, Map<String, Object> row) {
        DynamicObject o = new DynamicObject(t);
        for (EntityType.Field f : t.fields.values()) {
            o.set(f.name, f.locale ? new OrmLocaleValue() : row.get(f.column));
        }
        Object id = o.getPkValue();
        if (!t.localeColumnTypes.isEmpty()) {
            for (Row l : DB.queryDataSet(null, DBRoute.workflow, "select * from " + t.table + "_l where fid = ?", id)) {
                for (EntityType.Field f : t.fields.values()) {
                    if (f.locale && l.get(f.column) != null) {
                        ((ILocaleString) o.values().get(f.name)).put(l.getString("flocaleid"), l.getString(f.column));
                    }
                }
            }
        }
        for (EntityType e : t.entries.values()) {
            DynamicObjectCollection rows = o.getDynamicObjectCollection(e.name);
            String order = e.columnTypes.containsKey("fseq") ? "fseq" : "fentryid";
            for (Row r : DB.queryDataSet(null, DBRoute.workflow, "select * from " + e.table + " where fid = ? order by " + order, id)) {
                rows.add(read(e, r.toMap()));
            }
        }
        return o;
    }

    // Inserts or updates the row (the fields set on the object), its localized rows and, when set, its entry rows.
    private static void write(EntityType t, DynamicObject o, Object parentId) {
        Object id = o.getPkValue();
        if (id == null || id.toString().isBlank() || id instanceof Number && ((Number) id).longValue() == 0L) {
            id = newId();
            o.set("id", id);
        }
        Map<String, Object> cols = new LinkedHashMap<>();
        Map<String, ILocaleString> texts = new LinkedHashMap<>();
        for (EntityType.Field f : t.fields.values()) {
            if (!o.values().containsKey(f.name)) {
                continue;
            }
            Object v = o.values().get(f.name);
            if (f.locale) {
                ILocaleString s = v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v == null ? null : v.toString());
                texts.put(f.column, s);
                if (t.columnTypes.containsKey(f.column)) {
                    cols.put(f.column, s.getLocaleValue());
                }
            } else {
                cols.put(f.column, column(v, t.columnTypes.get(f.column)));
            }
        }
        cols.put(key(t), id);
        if (t.parent != null && t.columnTypes.containsKey("fid")) {
            cols.put("fid", parentId);
        }
        upsert(t.table, cols, t.columnTypes, key(t) + " = ?", id);
        Set<String> locales = new LinkedHashSet<>();
        texts.values().forEach(s -> locales.addAll(s.keySet()));
        for (String locale : locales) {
            Map<String, Object> l = new LinkedHashMap<>();
            texts.forEach((c, s) -> {
                if (s.containsKey(locale)) {
                    l.put(c, s.get(locale));
                }
            });
            l.put("fid", id);
            l.put("flocaleid", locale);
            upsert(t.table + "_l", l, t.localeColumnTypes, "fid = ? and flocaleid = ?", id, locale);
        }
        for (EntityType e : t.entries.values()) {
            Object rows = o.values().get(e.name);
            if (rows instanceof DynamicObjectCollection) {
                update("delete from " + e.table + " where fid = ?", id);
                int seq = 0;
                for (DynamicObject r : (DynamicObjectCollection) rows) {
                    if (e.columnTypes.containsKey("fseq")) {
                        r.set("seq", ++seq);
                    }
                    write(e, r, id);
                }
            }
        }
    }

    private static Object column(Object v, Integer sqlType) {
        v = plain(v);
        if (v instanceof Boolean && sqlType != null && sqlType != Types.BOOLEAN) {
            v = (Boolean) v ? "1" : "0";
        }
        return DB.toJdbc(v);
    }

    private static void upsert(String table, Map<String, Object> cols, Map<String, Integer> types, String where, Object... key) {
        List<Object> params = new ArrayList<>(cols.values());
        if (!DB.queryDataSet(null, DBRoute.workflow, "select 1 from " + table + " where " + where, key).isEmpty()) {
            Collections.addAll(params, key);
            update("update " + table + " set " + String.join(" = ?, ", cols.keySet()) + " = ? where " + where, params.toArray());
            return;
        }
        List<String> names = new ArrayList<>(cols.keySet());
        if (types.containsKey("fpkid") && !cols.containsKey("fpkid")) {
            names.add("fpkid");
            params.add(newId());
        }
        update("insert into " + table + " (" + String.join(", ", names) + ") values ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", params.toArray());
    }

    private static int update(String sql, Object... params) {
        try (PreparedStatement ps = StandInDatabase.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, DB.toJdbc(params[i]));
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static String key(EntityType t) {
        return t.parent == null ? "fid" : "fentryid";
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
