// Stand-in for the host platform's WFException: holds only what this project calls.
package kd.bos.workflow.exception;

public class WFException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WFException(String message) {
        super(message);
    }
}
