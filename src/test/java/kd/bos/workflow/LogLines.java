/*
 * Attaches itself at construction to the java.util.logging logger named after the given class and
 * collects every message text in lines. close does not detach it, so it keeps collecting for as
 * long as that logger holds it.
 */
package kd.bos.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The messages that a class logs from now on. */
public class LogLines extends Handler {

    public final List<String> lines = new ArrayList<>();
    private final Logger logger;

    public LogLines(Class<?> type) {
        logger = Logger.getLogger(type.getName());
        logger.addHandler(this);
    }

    /**
     * Stores the raw message, before any parameters are formatted in.
     */
    public void publish(LogRecord r) { lines.add(r.getMessage()); }

    public void flush() { }

    public void close() { }
}
