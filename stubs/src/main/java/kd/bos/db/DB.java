// Stand-in for the host platform's DB: holds only what this project calls.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Every method here ignores its DBRoute, and queryDataSet also ignores its algoKey: all statements
 * run on the one StandInDatabase connection, whereas the platform sends each statement to the
 * database of the given route.
 */
public class DB {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new Row(row));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
        return new DataSet(rows);
    }

    // True when the statement changed a row.
    public static boolean execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static boolean execute(DBRoute route, SqlBuilder builder) {
        return execute(route, builder.sql.toString(), builder.params.toArray());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        if (params.isEmpty()) {
            return new int[0];
        }
        try (PreparedStatement ps = prepare(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    // The platform's "TOP n,m" becomes "TOP n", as its SQL translation does.
    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        Connection c = StandInDatabase.connection();
        PreparedStatement ps = c.prepareStatement(sql.replaceAll("(?i)\\btop\\s+(\\d+)\\s*,\\s*\\d+", "top $1"));
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, toJdbc(params[i]));
        }
    }

    // Stand-in plumbing: a value as JDBC takes it (dates as timestamps, chars as text).
    public static Object toJdbc(Object v) {
        if (v instanceof Date && !(v instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((Date) v).getTime());
        }
        return v instanceof Character ? v.toString() : v;
    }
}
