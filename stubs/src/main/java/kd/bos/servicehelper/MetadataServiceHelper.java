// Stand-in for the host platform's MetadataServiceHelper: holds only what this project calls.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.StandInEntities;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return StandInEntities.type(entityNumber);
    }
}
