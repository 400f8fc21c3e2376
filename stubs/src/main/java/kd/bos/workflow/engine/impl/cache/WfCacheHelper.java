// Stand-in for the host platform's WfCacheHelper: holds only what this project calls.
package kd.bos.workflow.engine.impl.cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's distributed cache, kept in memory: plain values, sets and hashes by key. Keys used
 * by the engine: "wf_executingjob_" + entity number (set of business keys whose jobs are running),
 * "wf_username_" + user id (a user's cached name), "wf_majoritydefids" (hash: entity number to the
 * comma list of its most used definitions) and "wf_calchiprocinstexecuting" (set once calculated).
 */
public class WfCacheHelper {

    public static final String EXECUTING_JOB = "wf_executingjob_";
    public static final String USER_NAME = "wf_username_";
    public static final String MAJORITY_DEF_IDS = "wf_majoritydefids";
    public static final String CALC_HIPROCINST_EXECUTING = "wf_calchiprocinstexecuting";

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> SETS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> HASHES = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        VALUES.put(key, value);
    }

    public static void addSetValues(String key, String... values) {
        for (String value : values) {
            SETS.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
        }
    }

    public static void clear() {
        VALUES.clear();
        SETS.clear();
        HASHES.clear();
    }

    /** mode 0: the value of the key; 1: the members of its set; 2: all fields of its hash. */
    public static Object getCacheValue(String key, int mode) {
        if (mode == 1) {
            return SETS.containsKey(key) ? new LinkedHashSet<>(SETS.get(key)) : null;
        }
        if (mode == 2) {
            return HASHES.containsKey(key) ? new LinkedHashMap<>(HASHES.get(key)) : null;
        }
        return VALUES.get(key);
    }

    /** Whatever the key holds, as text. */
    public static String getCacheValue(String key) {
        for (int mode = 0; mode < 3; mode++) {
            Object value = getCacheValue(key, mode);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    public static void removeSetOfSome(String key, String[] values) {
        Set<String> set = SETS.get(key);
        if (set != null) {
            for (String value : values) {
                set.remove(value);
            }
        }
    }

    public static void removeAllSet(String key) {
        SETS.remove(key);
    }

    public static void removeExecutingJobGYEntityOfCurrentBusiness(String businessKey, String entityNumber) {
        removeSetOfSome(EXECUTING_JOB + entityNumber, new String[] {businessKey});
    }

    public static void clearUserName(String userId) {
        VALUES.remove(USER_NAME + userId);
    }

    public static void putMajorityDefIdsByEntityNumber(String entityNumber, String defIds) {
        HASHES.computeIfAbsent(MAJORITY_DEF_IDS, k -> new ConcurrentHashMap<>()).put(entityNumber, defIds);
    }

    public static String getCalcHiProcInstExecuting() {
        return VALUES.get(CALC_HIPROCINST_EXECUTING);
    }

    public static void putCalcHiProcInstExecuting() {
        VALUES.put(CALC_HIPROCINST_EXECUTING, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
}
