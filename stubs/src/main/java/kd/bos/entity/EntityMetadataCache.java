// Stand-in for the host platform's EntityMetadataCache: holds only what this project calls.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return StandInEntities.type(entityNumber);
    }
}
