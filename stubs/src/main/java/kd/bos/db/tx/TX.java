// Stand-in for the host platform's TX: holds only what this project calls.
package kd.bos.db.tx;

public class TX {
    /**
     * Unlike the platform's requiresNew, a handle opened while another is open is only a savepoint
     * of the outer transaction here, so its work commits or rolls back with the outer one; the
     * name is ignored.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
