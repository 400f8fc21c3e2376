// Stand-in for the host platform's MainEntityType: holds only what this project calls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {
    private final String routeKey;

    MainEntityType(String name, String table, String routeKey) {
        super(name, table, null);
        this.routeKey = routeKey;
    }

    // The entity itself and its entry entities, by name.
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(name, this);
        all.putAll(entries);
        return all;
    }

    public String getDBRouteKey() {
        return routeKey;
    }
}
