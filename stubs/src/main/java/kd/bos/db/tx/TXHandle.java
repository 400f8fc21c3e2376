// Stand-in for the host platform's TXHandle: holds only what this project calls.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import kd.bos.db.StandInDatabase;

// On the one shared connection: the outermost handle is a transaction, a nested one a savepoint.
public class TXHandle {
    private final Connection conn = StandInDatabase.connection();
    private final Savepoint savepoint;
    private boolean rollback;
    private boolean closed;

    TXHandle() {
        try {
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
                savepoint = null;
            } else {
                savepoint = conn.setSavepoint();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (savepoint != null) {
                if (rollback) {
                    conn.rollback(savepoint);
                } else {
                    conn.releaseSavepoint(savepoint);
                }
            } else {
                if (rollback) {
                    conn.rollback();
                } else {
                    conn.commit();
                }
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
