// Stand-in for the host platform's Log: holds only what this project calls.
package kd.bos.logging;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

// Writes to java.util.logging; "{}" in a message takes the next argument.
public class Log implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String msg) {
        log(Level.FINE, msg, null);
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, format(format, args), null);
    }

    public void info(String msg) {
        log(Level.INFO, msg, null);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format(format, args), null);
    }

    public void warn(String msg) {
        log(Level.WARNING, msg, null);
    }

    public void warn(String msg, Throwable e) {
        log(Level.WARNING, msg, e);
    }

    public void error(String msg) {
        log(Level.SEVERE, msg, null);
    }

    public void error(String msg, Throwable e) {
        log(Level.SEVERE, msg, e);
    }

    public void error(Throwable e) {
        log(Level.SEVERE, String.valueOf(e), e);
    }

    private void log(Level level, String msg, Throwable e) {
        Logger.getLogger(name).logp(level, name, null, msg, e);
    }

    private static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
