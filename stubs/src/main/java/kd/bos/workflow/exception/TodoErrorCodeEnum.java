// Stand-in for the host platform's TodoErrorCodeEnum: holds only what this project calls.
package kd.bos.workflow.exception;

public enum TodoErrorCodeEnum {
    SMS_OPENID_IS_NULL("No receiver of the SMS has a phone number, see %s");

    private final String desc;

    TodoErrorCodeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
