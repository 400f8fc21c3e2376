// Stand-in for the host platform's WFMessageServiceException: holds only what this project calls.
package kd.bos.workflow.exception;

import java.text.MessageFormat;

import kd.bos.exception.ErrorCode;

public class WFMessageServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final transient ErrorCode errorCode;

    public WFMessageServiceException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + MessageFormat.format(errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
