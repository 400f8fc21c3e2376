// Stand-in for the host platform's WfUtils: holds only what this project calls.
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Helpers of the engine. A value is empty when it is null, blank text, a zero number, an empty
 * collection or map, or a localized text whose every value is blank. The operation log is kept in
 * OP_LOGS as {entity, operation, name, content}.
 */
public class WfUtils {

    public static final List<String[]> OP_LOGS = new CopyOnWriteArrayList<>();

    public static boolean isEmpty(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).values().stream().allMatch(v -> v == null || v.trim().isEmpty());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyString(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNullObject(Object value) {
        return value == null;
    }

    public static boolean isNotNullObject(Object value) {
        return value != null;
    }

    public static boolean isEmptyForCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmptyForCollection(Collection<?> collection) {
        return !isEmptyForCollection(collection);
    }

    public static boolean isEmptyForMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyForMap(Map<?, ?> map) {
        return !isEmptyForMap(map);
    }

    public static String listToString(Collection<?> list, String separator) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static Date now() {
        return new Date();
    }

    /** A copy of the text with every value cut to at most maxLength characters. */
    public static ILocaleString subILocaleString(ILocaleString value, int maxLength) {
        if (value == null) {
            return null;
        }
        LocaleString cut = new LocaleString();
        value.forEach((locale, text) -> cut.put(locale, text == null || text.length() <= maxLength ? text
                : text.substring(0, maxLength)));
        return cut;
    }

    public static LocaleString getPromptWordLocaleString(String text, String resourceId, String project) {
        return new LocaleString(ResManager.loadKDString(text, resourceId, project));
    }

    /** "?,?,?" for count 3. */
    public static String getQuestionMarkList(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The bill of the entity whose id is the business key; it must exist. */
    public static DynamicObject findBusinessObject(String businessKey, String entityNumber) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
        if (bill == null) {
            throw new IllegalStateException(String.format("No %s bill with id %s.", entityNumber, businessKey));
        }
        return bill;
    }

    /** Runs the statement once per parameter row, batchSize rows per batch. */
    public static void executeBatch(String sql, List<Object[]> params, int batchSize) {
        int size = Math.max(1, batchSize);
        for (int from = 0; from < params.size(); from += size) {
            DB.executeBatch(DBRoute.workflow, sql, new ArrayList<>(params.subList(from,
                    Math.min(params.size(), from + size))));
        }
    }

    /** Forgets the repeated-user-name records of the users. */
    public static void clearRepeatUserName(List<Long> userIds) {
        List<Object[]> params = new ArrayList<>(userIds.size());
        userIds.forEach(id -> params.add(new Object[] {id}));
        executeBatch("delete from t_wf_secuserrepeat where fuserid = ?", params, 500);
    }

    public static void addOpLog(String entityNumber, String operation, MultiLangEnumBridge name,
            MultiLangEnumBridge content, Object... args) {
        OP_LOGS.add(new String[] {entityNumber, operation, String.valueOf(name),
            String.format(String.valueOf(content), args)});
    }
}
