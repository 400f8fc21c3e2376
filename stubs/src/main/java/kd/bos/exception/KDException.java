// Stand-in for the host platform's KDException: holds only what this project calls.
package kd.bos.exception;

import java.text.MessageFormat;

// The message is the error code's message with the arguments put in ({0}, {1}...); a Throwable argument is the cause.
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + MessageFormat.format(errorCode.getMessage(), args), cause(args));
    }

    KDException(String message) {
        super(message);
    }

    private static Throwable cause(Object[] args) {
        for (Object a : args) {
            if (a instanceof Throwable) {
                return (Throwable) a;
            }
        }
        return null;
    }
}
