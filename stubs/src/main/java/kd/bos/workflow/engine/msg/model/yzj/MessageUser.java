// Stand-in for the host platform's MessageUser: holds only what this project calls.
package kd.bos.workflow.engine.msg.model.yzj;

public class MessageUser {
    private final Long userId;
    private final String openId;
    final String name;
    final String email;

    public MessageUser(Long userId, String openId, String name, String email) {
        this.userId = userId;
        this.openId = openId;
        this.name = name;
        this.email = email;
    }

    public Long getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }
}
