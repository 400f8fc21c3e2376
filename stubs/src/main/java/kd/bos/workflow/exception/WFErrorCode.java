// Stand-in for the host platform's WFErrorCode: holds only what this project calls.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFErrorCode {
    private static ErrorCode code(String name, String message) {
        return new ErrorCode("bos.wf." + name, message);
    }

    public static ErrorCode startEventInitError() {
        return code("startEventInitError", "Initialising the start event failed: {0}");
    }

    public static ErrorCode smsSendMsgError() {
        return code("smsSendMsgError", "Sending the SMS message failed: {0}");
    }

    public static ErrorCode smsSendTodoError() {
        return code("smsSendTodoError", "Sending the SMS to-do failed: {0}");
    }

    public static ErrorCode sendMsgWithoutContentError() {
        return code("sendMsgWithoutContentError", "The message has no content.");
    }
}
