// Stand-in for the host platform's QFilter: holds only what this project calls.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.StandInEntities;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    // Stand-in plumbing: whether an entity object passes this filter (SQL semantics: null matches no comparison).
    public boolean matches(DynamicObject o) {
        Object v = StandInEntities.valueOf(o, property);
        boolean match;
        switch (cp) {
            case "is not null":
                match = v != null;
                break;
            case "in":
                Collection<?> in = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of();
                match = v != null && in.stream().anyMatch(x -> x != null && StandInEntities.compare(v, x) == 0);
                break;
            case "=":
            case "!=":
            case ">":
            case "<":
            case "<=":
                match = v != null && value != null && test(StandInEntities.compare(v, value));
                break;
            default:
                // Any other operator throws here, unlike the platform's QFilter, which also
                // accepts operators such as ">=", "like" and "not in"; every filter this stub
                // builds must use one of the cases above.
                throw new IllegalArgumentException("operator not supported by the stand-in: " + cp);
        }
        return match && ands.stream().allMatch(f -> f.matches(o));
    }

    private boolean test(int c) {
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
                return c != 0;
            case ">":
                return c > 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }
}
