// Stand-in plumbing (not a host type): the one in-memory H2 database behind every DBRoute and entity helper.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public final class StandInDatabase {
    public static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
    private static Connection connection;

    private StandInDatabase() {
    }

    // The one connection, shared by every caller; the schema is created on first use.
    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                Connection c = DriverManager.getConnection(URL);
                try {
                    createSchema(c);
                } catch (SQLException | RuntimeException e) {
                    c.close();
                    throw e;
                }
                connection = c;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    // Drops everything and re-creates the schema.
    public static synchronized void reset() {
        connection();
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
            createSchema(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void createSchema(Connection c) throws SQLException {
        String text;
        try (InputStream in = StandInDatabase.class.getResourceAsStream("/standin/schema.sql")) {
            text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        text = text.replaceAll("(?m)^\\s*--.*$", "");
        try (Statement st = c.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.isBlank()) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new IllegalStateException("schema.sql: " + e.getMessage(), e);
                    }
                }
            }
        }
    }
}
