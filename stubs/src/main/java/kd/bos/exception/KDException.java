// Stand-in for the host platform's KDException: holds only what this project calls.
package kd.bos.exception;

import java.text.MessageFormat;

// The message is the error code's message with the arguments put in ({0}, {1}...); a Throwable argument is the cause.
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final transient ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + MessageFormat.format(errorCode.getMessage(), args), cause(args));
        this.errorCode = errorCode;
    }

    KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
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
