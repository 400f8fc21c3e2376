// Stand-in for the host platform's RequestContext: holds only what this project calls.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

// The current request: a settable user, a trace id and the language (zh_CN).
public class RequestContext {
    /**
     * One context shared by every thread, where the platform keeps one per request thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long userId;
    private String userName;
    private String traceId = UUID.randomUUID().toString();
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public void setCurrUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }

}
