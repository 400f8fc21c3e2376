// Stand-in for the host platform's KDBizException: holds only what this project calls.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(ErrorCode errorCode) {
        super(errorCode);
    }

    public KDBizException(String message) {
        super(message);
    }
}
