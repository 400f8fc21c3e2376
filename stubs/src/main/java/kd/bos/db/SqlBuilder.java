// Stand-in for the host platform's SqlBuilder: holds only what this project calls.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String fragment, Object... args) {
        if (sql.length() > 0) {
            sql.append(' ');
        }
        sql.append(fragment);
        Collections.addAll(params, args);
        return this;
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        StringBuilder in = new StringBuilder(field).append(" in (");
        in.append(values.isEmpty() ? "null" : String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
        return append(in.toString(), values.toArray());
    }
}
