// Stand-in for the host platform's CommentEntityImpl: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.task.Comment;

/** An approval record (a row of wf_hicomment). */
public class CommentEntityImpl extends AbstractEntity implements Comment {

    private static final long serialVersionUID = 1L;

    public CommentEntityImpl() {
        super("wf_hicomment");
    }

    @Override
    public Long getUserId() {
        return getLongValue("userid");
    }

    @Override
    public String getResultName() {
        return getStringValue("resultname");
    }

    @Override
    public void setResultName(String resultName) {
        set("resultname", resultName);
    }

    @Override
    public String getAssignee() {
        return getStringValue("assignee");
    }

    @Override
    public void setAssignee(String assignee) {
        set("assignee", assignee);
    }

    @Override
    public String getMessage() {
        return getStringValue("message");
    }

    @Override
    public void setMessage(String message) {
        set("message", message);
    }

    public ILocaleString getUserNameFormatter() {
        return getLocaleValue("usernameformatter");
    }

    public void setUserNameFormatter(LocaleString userNameFormatter) {
        set("usernameformatter", userNameFormatter);
    }

    public void setAvatar(String avatar) {
        set("avatar", avatar);
    }
}
