// Stand-in for the host platform's LicenseServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

// Stands in for a licence server, which is not here: it refuses every group, so no time range is granted.
public class LicenseServiceHelper {
    public static Map<String, Date> getGroupTimeRange(Long groupId) {
        return Collections.emptyMap();
    }
}
