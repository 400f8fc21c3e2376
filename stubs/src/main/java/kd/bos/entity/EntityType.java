// Stand-in for the host platform's EntityType: holds only what this project calls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// An entity or entry entity: its table, its fields (column, reference, localized) and its entries.
public class EntityType {
    public static class Field {
        public final String name;
        public final String column;
        public final String ref;
        public final boolean locale;

        Field(String name, String column, String ref, boolean locale) {
            this.name = name;
            this.column = column;
            this.ref = ref;
            this.locale = locale;
        }
    }

    final String name;
    final String table;
    final EntityType parent;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Map<String, Integer> columnTypes = new LinkedHashMap<>();
    final Map<String, Integer> localeColumnTypes = new LinkedHashMap<>();
    final Map<String, EntityType> entries = new LinkedHashMap<>();

    EntityType(String name, String table, EntityType parent) {
        this.name = name;
        this.table = table;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public Field getProperty(String name) {
        return fields.get(name.toLowerCase(Locale.ROOT));
    }
}
