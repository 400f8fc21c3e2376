// Stand-in for the host platform's MessageUtils: holds only what this project calls.
package kd.bos.message.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MessageUtils {
    public static String getExceptionStacktrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
